/*
 * Pairs each purchase with the first SKU detail whose sku appears in that purchase's skus, serving
 * as the zip function in the settings view model.
 */
package com.elnoro.phoenix.ema.viewmodel.settings

import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import io.reactivex.functions.BiFunction

class SkuPairJoiner : BiFunction<List<Purchase>, List<SkuDetails>, List<Pair<Purchase, SkuDetails>>> {
        override fun apply(t1: List<Purchase>, t2: List<SkuDetails>): List<Pair<Purchase, SkuDetails>> {
        // The result keeps the order and count of the purchases. first throws if no detail matches
        // a purchase, and the zip's onErrorReturnItem turns that into an empty list.
        return t1.map { purchase ->  purchase to t2.first { it.sku in purchase.skus }}
        }



        companion object {
            val instance: SkuPairJoiner = SkuPairJoiner()
        }
}

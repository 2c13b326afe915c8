/*
 * Error handler that turns any failure into an empty purchase list, so a stream continues instead
 * of terminating.
 */
package com.elnoro.phoenix.ema.viewmodel.storyDetail

import com.android.billingclient.api.Purchase
import io.reactivex.functions.Function

internal class PurchasesErrorFallback : Function<Throwable, List<Purchase>> {
    companion object {
        val instance: PurchasesErrorFallback =
            PurchasesErrorFallback()
    }

    override fun apply(it: Throwable): List<Purchase> = emptyList()
}

package com.jalvivo.rxbilling.client

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.jalvivo.rxbilling.connection.Connectable
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single

/**
 * Stand-in for RxBilling's client (the library is not served by any registry): Play billing as
 * Rx types, for subscriptions; connecting it holds the billing connection open.
 */
interface RxBilling : Connectable<BillingClient> {
    /** Purchase flow results while subscribed. */
    fun observeUpdates(): Flowable<PurchasesUpdate>

    /** The owned subscriptions. */
    fun querySubscriptionSkuDetails(): Single<List<Purchase>>

    /** Details of the given subscription skus. */
    fun querySkuDetails(skus: List<String>): Single<List<SkuDetails>>

    /** Starts the purchase flow; its result comes through [observeUpdates]. */
    fun launchFlow(activity: Activity, params: BillingFlowParams): Completable
}

package com.jalvivo.rxbilling.client

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.jalvivo.rxbilling.connection.BillingClientFactory
import com.jalvivo.rxbilling.exception.BillingException
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single

/**
 * Stand-in for RxBilling's client implementation (the library is not served by any registry):
 * each call connects through [factory] (the connection ends with the answer) and asks the Play
 * billing library. Without a Play Store (as under Robolectric) billing is unavailable, so every
 * call fails with [BillingException.BillingUnavailableException], which the app reads as "not
 * purchased".
 */
class RxBillingImpl(private val factory: BillingClientFactory) : RxBilling {

    override fun connect(): Flowable<BillingClient> = factory.connect()

    override fun observeUpdates(): Flowable<PurchasesUpdate> =
        factory.connect().switchMap { factory.updates }

    override fun querySubscriptionSkuDetails(): Single<List<Purchase>> =
        factory.connect().switchMapSingle { client ->
            Single.create<List<Purchase>> { emitter ->
                client.queryPurchasesAsync(BillingClient.SkuType.SUBS) { result, purchases ->
                    if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                        emitter.onSuccess(purchases)
                    } else {
                        emitter.tryOnError(BillingException.from(result))
                    }
                }
            }
        }.firstOrError()

    override fun querySkuDetails(skus: List<String>): Single<List<SkuDetails>> =
        factory.connect().switchMapSingle { client ->
            Single.create<List<SkuDetails>> { emitter ->
                val params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(BillingClient.SkuType.SUBS).build()
                client.querySkuDetailsAsync(params) { result, details ->
                    if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                        emitter.onSuccess(details.orEmpty())
                    } else {
                        emitter.tryOnError(BillingException.from(result))
                    }
                }
            }
        }.firstOrError()

    override fun launchFlow(activity: Activity, params: BillingFlowParams): Completable =
        factory.connect().firstOrError().flatMapCompletable { client ->
            val result = client.launchBillingFlow(activity, params)
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                Completable.complete()
            } else {
                Completable.error(BillingException.from(result))
            }
        }
}

package com.jalvivo.rxbilling.connection

import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.jalvivo.rxbilling.client.PurchasesUpdate
import com.jalvivo.rxbilling.exception.BillingException
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.processors.PublishProcessor

/**
 * Stand-in for RxBilling's connection (the library is not served by any registry): one Play
 * billing client, connected while anyone is subscribed, shared by all, ended when the last one
 * leaves. A failed set-up is a [BillingException]; [transformer] shapes the connection (e.g. retries).
 * Purchase flow results go to [updates].
 */
class BillingClientFactory(
    private val context: Context,
    private val transformer: FlowableTransformer<BillingClient, BillingClient>
) : Connectable<BillingClient> {

    val updates: PublishProcessor<PurchasesUpdate> = PublishProcessor.create()

    private val connection = Flowable.create<BillingClient>({ emitter ->
        val client = BillingClient.newBuilder(context)
            .enablePendingPurchases()
            .setListener { result, purchases -> updates.onNext(PurchasesUpdate(result.responseCode, purchases.orEmpty())) }
            .build()
        emitter.setCancellable { client.endConnection() }
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    emitter.onNext(client)
                } else {
                    emitter.tryOnError(BillingException.from(result))
                }
            }

            override fun onBillingServiceDisconnected() {
                emitter.onComplete()
            }
        })
    }, BackpressureStrategy.LATEST).compose(transformer).replay(1).refCount()

    override fun connect(): Flowable<BillingClient> = connection
}

package com.elnoro.phoenix.ema.view.signin.purchase

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.elnoro.phoenix.ema.AppModules
import com.jalvivo.rxbilling.client.PurchasesUpdate
import com.jalvivo.rxbilling.client.RxBilling
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.processors.PublishProcessor
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Play billing as a test sets it up: the product details it lists, the subscriptions the device
 * owns, and purchase results only when the test calls [complete]. Starting a purchase goes to the
 * app's own billing, which has no Play Store here and so never reports one made.
 */
class TestBilling(
    private val play: RxBilling,
    private val details: List<SkuDetails>,
    private val owned: List<Purchase> = emptyList()
) : RxBilling by play {
    /**
     * Only subscribers present at complete() receive the purchase; one completed earlier is lost.
     */
    private val updates = PublishProcessor.create<PurchasesUpdate>()

    /** What billing answered to each purchase flow started. */
    val refused = mutableListOf<Throwable>()

    /**
     * Goes to the app's billing, so any refusal is real; each error is kept in refused.
     */
    override fun launchFlow(activity: Activity, params: BillingFlowParams): Completable =
        play.launchFlow(activity, params).doOnError { refused += it }

    /**
     * Unknown skus are left out, so an empty list when none match.
     */
    override fun querySkuDetails(skus: List<String>): Single<List<SkuDetails>> = Single.just(details.filter { it.sku in skus })

    /**
     * The same owned list on every call.
     */
    override fun querySubscriptionSkuDetails(): Single<List<Purchase>> = Single.just(owned)

    override fun observeUpdates(): Flowable<PurchasesUpdate> = updates

    /** The test's own call: Play reports this purchase made. */
    fun complete(purchase: Purchase) = updates.onNext(PurchasesUpdate(0, listOf(purchase)))

    companion object {
        // In a raw string a $ before a digit is no template, so the prices stay literal.
        val monthly = SkuDetails("""{"productId":"digital_monthly","type":"subs","price":"$9.99","introductoryPrice":"$0.99","subscriptionPeriod":"P1M"}""")
        val yearly = SkuDetails("""{"productId":"digital_yearly","type":"subs","price":"$99.99","subscriptionPeriod":"P1Y"}""")

        // The signature stays out of the JSON, so one token always gives the same originalJson.
        fun purchase(token: String, signature: String = "") = Purchase(
            """{"orderId":"GPA.1","packageName":"com.miamiherald.droid.dolphinsfball","productId":"digital_monthly","purchaseTime":1700000000000,"purchaseState":0,"purchaseToken":"$token","autoRenewing":true}""",
            signature
        )

        /** Restarts the app's Koin modules with this billing in place of the app's own. */
        fun install(app: Application, owned: List<Purchase> = emptyList()): TestBilling {
            // The app's billing is taken from Koin while it still runs, before stopKoin.
            val billing = TestBilling(org.koin.core.context.KoinContextHandler.get().get(), listOf(monthly, yearly), owned)
            stopKoin()
            startKoin {
                androidContext(app)
                // override = true lets RxBilling be defined twice without an error.
                modules(AppModules.modules + module(override = true) { single<RxBilling> { billing } })
            }
            return billing
        }

        /** Runs the main looper until [done] holds, while the app's background work answers. */
        fun awaitMain(done: () -> Boolean) {
            // 15 s; check then throws IllegalStateException.
            val end = System.currentTimeMillis() + 15_000
            while (!done()) {
                check(System.currentTimeMillis() < end) { "timed out" }
                // Time moves on too, for the SDK queues and animations that wait for it
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
                // Lets the background threads answer.
                Thread.sleep(20)
            }
        }
    }
}

package com.jalvivo.rxbilling

import android.app.Application
import android.os.Looper
import com.jalvivo.rxbilling.client.RxBillingImpl
import com.jalvivo.rxbilling.connection.BillingClientFactory
import com.jalvivo.rxbilling.exception.BillingException
import io.reactivex.FlowableTransformer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RxBillingTest {

    @Test
    fun withoutPlayStoreThereAreNoPurchases() {
        val rxBilling = RxBillingImpl(BillingClientFactory(RuntimeEnvironment.getApplication(), FlowableTransformer { it.retry(2) }))

        val purchases = rxBilling.querySubscriptionSkuDetails().test()
        shadowOf(Looper.getMainLooper()).idle()

        purchases.assertError(BillingException.BillingUnavailableException::class.java)
    }
}

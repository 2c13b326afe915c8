/*
 * Hosts the purchase screen and feeds the shared PurchaseViewModel. Billing stays connected
 * through a lifecycle observer, and the PurchaseFragment is added on first creation only. The
 * intent's news payload and request code are passed to the view model before the user acts.
 * View-state pairs from the view model are rendered through handleActivityViewData. Back presses
 * and touches outside the window are reported back to the view model, and newIntent writes the
 * extras under the same keys onCreate reads.
 */
package com.elnoro.phoenix.ema.view.signin.purchase

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import arrow.core.None
import arrow.core.Option
import com.elnoro.phoenix.ema.domain.analytics.NewsAnalyticsPayload
import com.elnoro.phoenix.ema.util.common.handleActivityViewData
import com.elnoro.phoenix.ema.util.common.isClickOutside
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.signin.purchase.PurchaseViewModel
import com.elnoro.phoenix.ema.viewmodel.signin.purchase.PurchaseViewState
import com.jalvivo.rxbilling.client.RxBilling
import com.jalvivo.rxbilling.lifecycle.androidx.BillingConnectionManager
import com.miamiherald.droid.dolphinsfball.R
import org.koin.android.ext.android.get
import org.koin.androidx.viewmodel.ext.android.viewModel

class PurchaseActivity : AppCompatActivity() {

    private val purchaseViewModel: PurchaseViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase)
        // Keeps the billing connection open while this screen is started
        lifecycle.addObserver(BillingConnectionManager(get<RxBilling>()))

        // Runs only on first creation; after recreation the fragment manager restores the existing
        // fragment, so replacing it again would discard its restored state.
        if (savedInstanceState == null) {
            supportFragmentManager
                .beginTransaction()
                .replace(com.apptentive.android.sdk.R.id.container, PurchaseFragment.create())
                .commit()
        }

        // Each emission pairs a state with the handler that renders it, and the handler is cast to
        // the state's type before use.
        purchaseViewModel
            .viewStateDataLiveData
            .observe(this, Observer { pair: Pair<PurchaseViewState, ViewHandler<*>> ->
                handleActivityViewData(this, pair.first, pair.second as ViewHandler<PurchaseViewState>, purchaseViewModel)
            })

        // When the extra is absent, for example because newIntent got None, setNewsData is
        // skipped.
        intent.getParcelableExtra<NewsAnalyticsPayload>("key_news_info")?.run {
            purchaseViewModel.setNewsData(this)
        }

        // A missing extra yields -1 as the request code.
        purchaseViewModel.setRequestCode(intent.getIntExtra("key_app_direct_conversion", -1))
    }

    override fun onBackPressed() {
        // The cancel is tracked before the default back handling runs.
        purchaseViewModel.trackSubscribeCancel()
        super.onBackPressed()
    }

    /**
     * Dismisses loading and consumes the event when the touch falls outside
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return if (isClickOutside(this, this, event)) {
            purchaseViewModel.dismissLoading()
            true
        } else {
            false
        }
    }

    companion object {

        /**
         * The extra keys must match the strings read in onCreate; directConversion becomes the
         * view model's request code there.
         */
        fun newIntent(context: Context, newsInfo: Option<NewsAnalyticsPayload> = None, directConversion:Int): Intent {
            val intent = Intent(context, PurchaseActivity::class.java)
            // map is used only for its side effect, so None leaves the intent without a news
            // extra.
            newsInfo.map { newsAnalyticsPayload -> intent.putExtra("key_news_info", newsAnalyticsPayload) }

            intent.putExtra("key_app_direct_conversion", directConversion)
            return intent
        }
    }
}

package com.elnoro.phoenix.ema.view.paywall.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import arrow.core.Some
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.paywall.OpenSubscribePage
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.signin.purchase.PurchaseActivity

/**
 * Opens the subscription plans with the story's payload, so the purchase is attributed to it. A
 * purchase from a paywall counts as a direct conversion (1).
 */
object OpenSubscribePageHandler : ViewHandler<OpenSubscribePage> {
    /**
     * Only the fragment side acts, and only while the fragment has a context. The purchase screen
     * is started without waiting for a result.
     */
    override fun <V : BaseViewModel> OpenSubscribePage.perform(context: Either<Activity, Fragment>, viewModel: V) {
        context.map { fragment ->
            fragment.context?.let { fragment.startActivity(PurchaseActivity.newIntent(it, Some(newsInfo), 1)) }
        }
    }
}

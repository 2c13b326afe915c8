/*
 * Opens PurchaseActivity with a plain startActivity, so no result comes back, when a
 * ManageSubscription state is handled. Either.map makes an Activity context a no-op.
 */
package com.elnoro.phoenix.ema.view.settings.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.signin.purchase.PurchaseActivity
import com.elnoro.phoenix.ema.viewmodel.settings.ManageSubscription

object OpenSubscribeActivityHandler : ViewHandler<ManageSubscription> {
    override fun <V : BaseViewModel> ManageSubscription.perform(
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        // requireContext throws IllegalStateException if the fragment is detached;
        // directConversion is passed as 0.
        context.map { fragment ->
            fragment.startActivity(
                PurchaseActivity.newIntent(
                    fragment.requireContext(),
                    directConversion = 0
                )
            )
        }
    }
}

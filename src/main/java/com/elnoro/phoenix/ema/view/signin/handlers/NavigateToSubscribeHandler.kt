/*
 * Starts the purchase screen and finishes the current screen whenever a navigation signal is
 * present, but only for an Activity host; with a Fragment host nothing happens, and the view model
 * is not used.
 */
package com.elnoro.phoenix.ema.view.signin.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import arrow.core.Option
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.signin.purchase.PurchaseActivity

object NavigateToSubscribeHandler {

    fun <V : BaseViewModel> handleNavigateToSubscribe(
        shouldNavigate: Option<Boolean>,
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        context.mapLeft { activity ->
            // Navigates whenever a value is present, whatever its content
            shouldNavigate.map {
                activity.startActivity(PurchaseActivity.newIntent(activity, directConversion = 0))
                // Finishing removes the current Activity from the back stack, so pressing back
                // does not return to it.
                activity.finish()
            }
        }
    }
}

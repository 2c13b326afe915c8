/*
 * Opens the create-account screen from the Activity side of the Either when the optional flag
 * holds true, then finishes the current activity. An empty option, false or a Fragment context
 * does nothing.
 */
package com.elnoro.phoenix.ema.view.signin.purchase.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import arrow.core.Option
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.signin.createaccount.CreateAccountActivity

object OpenCreateAccountHandler {

    fun <V: BaseViewModel> handleOpenCreateAccount(
        shouldShowCreateAccount: Option<Boolean>,
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        context.mapLeft { activity ->
            shouldShowCreateAccount.map { open -> openCreateAccount(activity, open) }
            activity
        }
    }

    private fun openCreateAccount(activity: Activity, shouldOpen: Boolean) {
        if (shouldOpen) {
            CreateAccountActivity.start(activity)
            // Finishing after the start removes this screen, so going back does not return to it.
            activity.finish()
        }
    }
}

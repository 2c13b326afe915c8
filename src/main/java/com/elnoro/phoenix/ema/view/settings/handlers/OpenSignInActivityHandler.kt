/*
 * Starts SignInActivity for a result when a RateApp state is handled, only for a Fragment context.
 */
package com.elnoro.phoenix.ema.view.settings.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.signin.SignInActivity
import com.elnoro.phoenix.ema.viewmodel.settings.RateApp

object OpenSignInActivityHandler : ViewHandler<RateApp> {
    override fun <V : BaseViewModel> RateApp.perform(
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        // If the fragment has no context, the let block is skipped and nothing starts.
        context.map { fragment ->
            fragment.context?.let {
                // The result returns to this fragment tagged with request code 1000.
                fragment.startActivityForResult(SignInActivity.createIntent(it), 1000)
            }
        }
    }
}

/*
 * Handles a NotSignedIn state by starting CreateAccountActivity from a Fragment context.
 * Either.map runs only on the Right side, so an Activity context does nothing.
 */
package com.elnoro.phoenix.ema.view.settings.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.signin.createaccount.CreateAccountActivity
import com.elnoro.phoenix.ema.viewmodel.settings.NotSignedIn

/**
 * Open the create account flow.
 */
object OpenCreateAccountActivityHandler : ViewHandler<NotSignedIn> {
    override fun <V : BaseViewModel> NotSignedIn.perform(
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        // requireContext throws IllegalStateException if the fragment is no longer attached when
        // this runs.
        context.map { fragment ->
            CreateAccountActivity.start(fragment.requireContext())
        }
    }
}

/*
 * Opens the sign-in screen from the create-account fragment when the state asks for it, then tells
 * the view model to stop its sign-in loading.
 */
package com.elnoro.phoenix.ema.view.signin.createaccount.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import arrow.core.Option
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.signin.SignInActivity
import com.elnoro.phoenix.ema.viewmodel.signin.createaccount.CreateAccountViewModel
import org.koin.core.KoinComponent

object ShowSingInHandler : KoinComponent {

    internal fun <V : BaseViewModel> handleOpenSignInView(
        shouldShowSignInView: Option<Boolean>,
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        context.map { fragment ->
            fragment.activity?.let {
                // Nothing happens for an Activity, for a fragment with no host activity, or for a
                // None or false flag.
                shouldShowSignInView.map { shouldShowSignInView ->

                    if (shouldShowSignInView) {
                        // SignInActivity is started for a result with request code 2. The view
                        // model cast after it throws unless the view model is a
                        // CreateAccountViewModel.
                        fragment.startActivityForResult(SignInActivity.createIntent(it, true), 2)
                        (viewModel as CreateAccountViewModel).hideSignInLoading()
                    }

                    fragment
                }
            }
        }
    }
}

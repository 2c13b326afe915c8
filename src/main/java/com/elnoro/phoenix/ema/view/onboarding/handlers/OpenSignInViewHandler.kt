/*
 * Launches the sign-in screen from the Activity with the intent that SignInActivity builds. A
 * false flag or a Fragment context leaves everything unchanged.
 */
package com.elnoro.phoenix.ema.view.onboarding.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.signin.SignInActivity

object OpenSignInViewHandler {

    fun <V : BaseViewModel> handleShouldOpenSignIn(
        shouldOpenSignIn: Boolean,
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        if (shouldOpenSignIn) {
            context.mapLeft { activity -> activity.startActivity(SignInActivity.createIntent(activity)) }
        }
    }
}

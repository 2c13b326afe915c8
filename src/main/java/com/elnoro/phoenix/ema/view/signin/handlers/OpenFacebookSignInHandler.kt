/*
 * Starts a Facebook login that asks for the email read permission when a screen hosted by a
 * Fragment signals true. With an Activity host, an absent signal or false, nothing happens.
 */
package com.elnoro.phoenix.ema.view.signin.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import arrow.core.Option
import com.facebook.login.LoginManager
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.viewmodel.signin.SignInViewModel
import java.util.Arrays

object OpenFacebookSignInHandler {

    fun <V : BaseViewModel> handleFacebookSignInDialog(
        shouldShowFacebookSignInDialog: Option<Boolean>,
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        context.map { fragment ->
            shouldShowFacebookSignInDialog.map {
                signInWithFacebook(fragment, it, viewModel)
                // The fragment is returned only to give map a value, and the result is discarded.
                fragment
            }
        }
    }

    private fun <V : BaseViewModel> signInWithFacebook(
        fragment: Fragment,
        shouldShowFacebookSignInDialog: Boolean,
        viewModel: V
    ) {
        // Callers must pass a SignInViewModel when the flag is true, because the cast that runs
        // after login starts would otherwise throw.
        if (shouldShowFacebookSignInDialog) {
            // Logging out first drops any current Facebook session, so the login starts fresh.
            LoginManager.getInstance().logOut()
            LoginManager.getInstance().logInWithReadPermissions(
                fragment,
                Arrays.asList("email")
            )
            (viewModel as SignInViewModel).clearTwitterError()
        }
    }
}

/*
 * Opens the Twitter sign-in screen for a fragment once the view model supplies a true flag and the
 * OAuth data. handleTwitterSignInDialog unwraps the fragment, flag and secret data.
 * startTwitterSignIn then checks the flag and each token field before it clears the view model's
 * dialog and launches TwitterSignInActivity with the tokens as extras.
 */
package com.elnoro.phoenix.ema.view.signin.handlers

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import arrow.core.Either
import arrow.core.Option
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.signin.TwitterSignInActivity
import com.elnoro.phoenix.ema.viewmodel.signin.SignInViewModel
import com.elnoro.phoenix.ema.viewmodel.signin.TwitterSecretData
import org.koin.core.KoinComponent

object OpenTwitterSignInHandler : KoinComponent {

    fun <V : BaseViewModel> handleTwitterSignInDialog(
        shouldShowTwitterSignInDialog: Option<Boolean>,
        optionTwitterSecretData: Option<TwitterSecretData>,
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        // Nothing runs unless the context is a Right fragment and both options are Some.
        context.map { fragment ->
            shouldShowTwitterSignInDialog.map { shouldShow ->
                optionTwitterSecretData.map { twitterSecretData ->
                    startTwitterSignIn(
                        fragment,
                        shouldShow,
                        twitterSecretData,
                        viewModel
                    )
                }
            }
        }
    }

    private fun <V : BaseViewModel> startTwitterSignIn(
        fragment: Fragment,
        shouldShow: Boolean,
        twitterSecretData: TwitterSecretData,
        viewModel: V
    ) {
        val oAuthToken = twitterSecretData.oauthToken.orNull()
        val tokenSecret = twitterSecretData.tokenSecret.orNull()
        val callback = twitterSecretData.callback.orNull()
        // A false flag or any missing token, secret or callback skips the launch, so the dialog is
        // cleared only when the activity really starts. The view model must be a SignInViewModel,
        // or the cast throws.
        if (shouldShow && oAuthToken != null && tokenSecret != null && callback != null) {
            (viewModel as SignInViewModel).clearDialog()
            val intent = Intent(fragment.context, TwitterSignInActivity::class.java)
            intent.putExtra("oauth_token", oAuthToken)
            intent.putExtra("oauth_token_secret", tokenSecret)
            intent.putExtra("oauth_callback", callback)
            // request code of the Twitter sign-in result
            fragment.startActivityForResult(intent, 5)
        }
    }

}

/*
 * Launches Google sign-in from a fragment when the view model's optional flag asks for it.
 * handleGoogleSignInDialog unwraps the fragment and the flag. When the flag is true,
 * requestGoogleSignIn takes the client from the injected helper, maps it to its sign-in intent
 * through SignInIntentMapper, and subscribes SignInLauncher and SignInErrorLogger to the result.
 * Each subscription is kept in one CompositeDisposable that every call to this object shares.
 */
package com.elnoro.phoenix.ema.view.signin.handlers

import android.app.Activity
import android.content.Intent
import android.util.Log
import androidx.fragment.app.Fragment
import arrow.core.Either
import arrow.core.Option
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.util.common.getLogTag
import com.elnoro.phoenix.ema.util.ui.GoogleSignInHelper
import com.elnoro.phoenix.ema.viewmodel.signin.SignInViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import org.koin.core.KoinComponent
import org.koin.core.inject

object OpenGoogleSignInHandler : KoinComponent {

    private val googleSignInHelper: GoogleSignInHelper by inject()
    private val disposables = CompositeDisposable()

    fun <V : BaseViewModel> handleGoogleSignInDialog(
        shouldShowGoogleSignInDialog: Option<Boolean>,
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        // Either.map acts only on a Right fragment and Option.map only on Some, so an Activity
        // context or an empty flag does nothing.
        context.map { fragment ->
            shouldShowGoogleSignInDialog.map { shouldShow ->
                requestGoogleSignIn(
                    fragment,
                    shouldShow,
                    viewModel
                )
            }
        }
    }

    private fun <V : BaseViewModel> requestGoogleSignIn(
        fragment: Fragment,
        shouldShow: Boolean,
        viewModel: V
    ) {
        if (shouldShow) {
            val disposable = googleSignInHelper.getClient()
                .map(SignInIntentMapper)
                .subscribe(SignInLauncher(fragment, viewModel), SignInErrorLogger(fragment))
            disposables.add(disposable)
        }
    }

    private object SignInIntentMapper : Function<GoogleSignInClient, Intent> {
        override fun apply(client: GoogleSignInClient) = client.signInIntent
    }

    private class SignInLauncher(private val fragment: Fragment, private val viewModel: BaseViewModel) : Consumer<Intent> {
        /**
         * Starts the intent with request code 3, so the result returns through the fragment's
         * onActivityResult. The view model must be a SignInViewModel, or the cast throws
         * ClassCastException.
         */
        override fun accept(intent: Intent) {
            // request code of the Google sign-in result
            fragment.startActivityForResult(intent, 3)
            (viewModel as SignInViewModel).dismissErrorDialog()
        }
    }

    private class SignInErrorLogger(private val fragment: Fragment) : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            Log.e(fragment.getLogTag(), e.message, e)
        }
    }

}

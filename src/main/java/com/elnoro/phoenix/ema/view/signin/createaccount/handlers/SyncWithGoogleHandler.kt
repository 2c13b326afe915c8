/*
 * Launches Google sign-in from the create-account fragment when the state's dialog flag is true.
 * handleSyncWithGoogle unwraps the Fragment and the flag. launchGoogleSignIn then asks the
 * Koin-injected GoogleSignInHelper for a client, turns it into its sign-in intent and starts that
 * intent. Each subscription is added to one CompositeDisposable held by the object and shared by
 * every call.
 */
package com.elnoro.phoenix.ema.view.signin.createaccount.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import arrow.core.Option
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.util.common.getLogTag
import com.elnoro.phoenix.ema.util.ui.GoogleSignInHelper
import com.elnoro.phoenix.ema.viewmodel.signin.createaccount.CreateAccountViewModel
import io.reactivex.disposables.CompositeDisposable
import org.koin.core.KoinComponent
import org.koin.core.inject

object SyncWithGoogleHandler : KoinComponent {

  private val googleSignInHelper: GoogleSignInHelper by inject()
  private val disposables = CompositeDisposable()

  internal fun <V : BaseViewModel> handleSyncWithGoogle(
    shouldShowGoogleSignInDialog: Option<Boolean>,
    context: Either<Activity, Fragment>,
    viewModel: V
  ) {
    context.map { fragment ->

      shouldShowGoogleSignInDialog.map { shouldShowGoogleSignInDialog ->
        launchGoogleSignIn(fragment, shouldShowGoogleSignInDialog, viewModel)
        fragment
      }
    }
  }

  private fun <V : BaseViewModel> launchGoogleSignIn(
    fragment: Fragment,
    shouldShowGoogleSignInDialog: Boolean,
    viewModel: V
  ) {
    if (shouldShowGoogleSignInDialog) {
      val disposable = googleSignInHelper.getClient()
        .map { it.signInIntent }
        .subscribe(
          {
            // Uses request code 1, unlike the 2 used for the plain sign-in screen. The view model
            // must be a CreateAccountViewModel, or the cast throws.
            fragment.startActivityForResult(it, 1)
            (viewModel as CreateAccountViewModel).hideLoading()
          },
          {
            // Failures are only logged, and toString turns a missing message into the text null.
            LogEntriesService.instance.logError(
              fragment.getLogTag(),
              "Error Opening Google SignIn Handler",
              it.message.toString()
            )
          }
        )
      disposables.add(disposable)
    }
  }
}

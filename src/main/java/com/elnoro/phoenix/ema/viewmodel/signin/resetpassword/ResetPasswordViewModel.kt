/*
 * Backs the reset-password screen: each action copies the latest ResetPasswordViewState, changes
 * one or two fields and posts it with ResetPasswordPerformer. requestPasswordReset posts the
 * validation result, then, for a non-blank email, calls mppService.fetchOffer and maps the
 * response code to the message-sent dialog or account lookup. Subscriptions stay in disposables
 * until onCleared.
 */
package com.elnoro.phoenix.ema.viewmodel.signin.resetpassword

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import arrow.core.Option
import arrow.core.Some
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.rx.RxSchedulers
import com.elnoro.phoenix.ema.services.MppService2
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.getLogTag
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.signin.reset.handlers.ResetPasswordPerformer
import com.elnoro.phoenix.ema.viewmodel.signin.EmptyError
import com.elnoro.phoenix.ema.viewmodel.signin.ErrorMessage
import com.elnoro.phoenix.ema.viewmodel.signin.SignInError
import com.miamiherald.droid.dolphinsfball.R
import io.reactivex.disposables.CompositeDisposable

/**
 * Every state change is paired with ResetPasswordPerformer, which the observer uses to
 * apply the state.
 */
class ResetPasswordViewModel(
  private val omnitureService: OmnitureService,
  private val mppService: MppService2,
  application: Application
) : BaseViewModel(application) {

  /**
   * Every emission pairs a state with ResetPasswordPerformer; currentState reads the state half
   * back, so each update builds on the previous one.
   */
  private val stateLiveData = MutableLiveData<Pair<ResetPasswordViewState, ViewHandler<*>>>()

  val viewState: LiveData<Pair<ResetPasswordViewState, ViewHandler<*>>>
    get() = stateLiveData

  private val disposables = CompositeDisposable()

  /**
   * Before the first emission there is no value, so updates start from a default state with every
   * field None.
   */
  private val currentState get() = stateLiveData.value?.first ?: ResetPasswordViewState()

  private fun closeScreen() {
    stateLiveData.value =
      currentState.copy(shouldBeClosed = Some(true)) to ResetPasswordPerformer
  }

  private fun showAccountLookup() {
    stateLiveData.value =
      currentState.copy(shouldShowAccountLookupPage = Some(true)) to ResetPasswordPerformer
  }

  /**
   * Hides the dialog and closes the screen in one emission, so the observer never sees one change
   * without the other.
   */
  private fun dismissMessageSentDialog() {
    stateLiveData.value =
      currentState.copy(shouldShowMessageSentDialog = Some(false))
        .copy(shouldBeClosed = Some(true)) to ResetPasswordPerformer
  }

  fun hideAccountLookup() {
    stateLiveData.value =
      currentState.copy(shouldShowAccountLookupPage = Some(false)) to ResetPasswordPerformer
  }

  /**
   * The validation result is posted before any network call, so a blank email still shows its
   * error.
   */
  fun requestPasswordReset(email: String) {
    stateLiveData.value =
      currentState.copy(resetPasswordFormData = Some(ResetPasswordFormData(validateEmail(email)))) to ResetPasswordPerformer

    // Blank input stops here: for example "  " posts the ErrorMessage and sends no request.
    if (email.isNotBlank()) {
      trackAction("Paywall: Reset Password requested")
      disposables.add(
        mppService.fetchOffer(email)
          .subscribeOn(RxSchedulers.io())
          .observeOn(RxSchedulers.trampoline())
          .subscribe(
            {
              // Only a 204 response shows the "message sent" dialog; anything else opens account lookup
              when (it.code.orNull()) {
                204 -> stateLiveData.value =
                  currentState.copy(shouldShowMessageSentDialog = Some(true)) to ResetPasswordPerformer
                else -> showAccountLookup()
              }
            },
            {
              // A failed request is only logged; no state is posted, so the screen keeps its last
              // state.
              LogEntriesService.instance.logError(
                getLogTag(),
                "Failed to Get Network.",
                "Failed to trigger forgotten password request"
              )
            }
          )
      )
    }
  }

  /**
   * Section, page and action name are fixed; only userAction differs between calls.
   */
  fun trackAction(userAction: String) {
    omnitureService.trackAction(
      context = PhoenixApplication.appContext,
      appSection = "Paywall",
      appPageName = "Paywall: Reset Password",
      actionName = "apppaywallresetpassword",
      userAction = userAction
    )
  }

  /**
   * Disposing first stops a pending fetch from posting state after the ViewModel is cleared.
   */
  override fun onCleared() {
    disposables.dispose()
    super.onCleared()
  }

  /**
   * Always returns Some: ErrorMessage with the localized text for a blank email, otherwise
   * EmptyError.
   */
  private fun validateEmail(email: String): Option<SignInError> {
    return when (email.isBlank()) {
      true -> Some(ErrorMessage(getApplication<PhoenixApplication>().getString(R.string.sign_in_email_error)))
      false -> Some(EmptyError)
    }
  }

  fun cancelResetPassword() {
    closeScreen()
    trackAction("Paywall: Reset Password Cancel")
  }

  fun onMessageSentDismissed() {
    dismissMessageSentDialog()
  }

  /**
   * Same state change as onMessageSentDismissed, plus an analytics event.
   */
  fun returnToSignIn() {
    dismissMessageSentDialog()
    trackAction("Paywall: Return to Sign in")
  }

  fun onCloseRequested() {
    closeScreen()
  }
}

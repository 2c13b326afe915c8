/*
 * Maps one sign-in view state onto the sign-in screen by handing each of its fields to a dedicated
 * handler object. Every handler gets the same host context and view model. Of the handlers shown
 * here, the dialog and subscription ones act only when the context is a Fragment. The
 * reset-password one acts only when it is an Activity. Each of them does nothing when its Option
 * is empty.
 */
package com.elnoro.phoenix.ema.view.signin.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.signin.SignInViewState

object SignInViewStateHandler : ViewHandler<SignInViewState> {

    override fun <V : BaseViewModel> SignInViewState.perform(
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        LoadingHandler.handleLoading(isLoading, context, viewModel)
        NavigateToSubscribeHandler.handleNavigateToSubscribe(shouldNavigateToSubscribe, context, viewModel)
        NavigateToSettingsHandler.handleNavigateToSettings(shouldNavigateToSettings, context, viewModel)
        SubscriptionHandler.handleSubscription(subscriptionsState, context, viewModel)
        FormValidationHandler.handleSignInFormData(signInFormData, context, viewModel)
        // With a Fragment context the conflict dialog is shown or dismissed; the reset-password
        // handler below then does nothing, as it only acts for an Activity.
        ShowConflictErrorDialogHandler.handleConflictErrorDialog(shouldShowConflictErrorDialog, context, viewModel)
        ShowResetPasswordPageHandler.handleResetPasswordPage(shouldShowResetPasswordPage, context, viewModel)
        ClearCredentialsHandler.handleClearCredentials(shouldClearCredentials, context, viewModel)
        ShowAccountNotFoundDialogHandler.handleAccountNotFoundDialog(shouldShowAccountNotFoundDialog, context, viewModel)
        OpenGoogleSignInHandler.handleGoogleSignInDialog(shouldShowGoogleSignInDialog, context, viewModel)
        OpenFacebookSignInHandler.handleFacebookSignInDialog(shouldShowFacebookSignInDialog, context, viewModel)
        OpenTwitterSignInHandler.handleTwitterSignInDialog(shouldShowTwitterSignInDialog, twitterSecretData, context, viewModel)
        // True shows the lost-entitlement dialog (request code 4) unless already added; false
        // dismisses it if present.
        ShowDigitalAccessErrorDialogHandler.handleDigitalAccessErrorDialog(shouldShowLostEntitlementsErrorDialog, context, viewModel)
        OpenDefaultEmailClientHandler.handleOpenDefaultEmailClient(shouldOpenEmailClient, accountLookupFormData, context, viewModel)
    }
}

/*
 * Turns one CreateAccountViewState into UI actions by passing its three optional flags to the
 * loading, Google sign-in and sign-in-view handlers, in that order. Each handler acts only when it
 * is given a Fragment and a present value.
 */
package com.elnoro.phoenix.ema.view.signin.createaccount.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.signin.createaccount.CreateAccountViewState

object CreateAccountViewPerformer : ViewHandler<CreateAccountViewState> {

  override fun <V : BaseViewModel> CreateAccountViewState.perform(
    context: Either<Activity, Fragment>,
    viewModel: V
  ) {
    LoadingHandler.handleLoading(isLoading, context, viewModel)
    SyncWithGoogleHandler.handleSyncWithGoogle(
      shouldShowGoogleSignInDialog, context, viewModel
    )
    ShowSingInHandler.handleOpenSignInView(shouldShowSignInView, context, viewModel)
  }
}

/*
 * Applies a purchase view state to its host by passing each of four flags to its own handler, in a
 * fixed order: loading, close, open create-account, then open settings. Every handler gets the
 * same host and view model. The order decides which handler runs first when several flags are set
 * in one state.
 */
package com.elnoro.phoenix.ema.view.signin.purchase.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.signin.purchase.PurchaseViewState

object PurchaseViewHandler : ViewHandler<PurchaseViewState> {

    override fun <V : BaseViewModel> PurchaseViewState.perform(
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        LoadingHandler.handleLoading(
            isLoading,
            context,
            viewModel
        )

        CloseHandler.handleClose(
            shouldDismiss,
            context,
            viewModel
        )

        OpenCreateAccountHandler.handleOpenCreateAccount(
            shouldShowCreateAccount,
            context,
            viewModel
        )

        OpenSettingsHandler.handleOpenSettings(
            shouldShowSettings,
            context,
            viewModel
        )
    }
}

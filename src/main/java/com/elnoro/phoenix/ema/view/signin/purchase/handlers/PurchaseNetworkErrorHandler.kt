/*
 * Turns a purchase error view state into the shared network-error display by passing its two
 * flags, along with the host and view model, to DisplayNetworkErrorHandler.
 */
package com.elnoro.phoenix.ema.view.signin.purchase.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.signin.purchase.PurchaseErrorViewState

object PurchaseNetworkErrorHandler : ViewHandler<PurchaseErrorViewState> {

    /**
     * Declared as an extension on the state, so hasShownError and missingConnection are read from
     * the receiver.
     */
    override fun <V : BaseViewModel> PurchaseErrorViewState.perform(
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        DisplayNetworkErrorHandler.handleDisplayNetworkError(
            hasShownError,
            missingConnection,
            context,
            viewModel
        )
    }
}

package com.elnoro.phoenix.ema.view.signin.accountlookup.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.signin.handlers.OpenDefaultEmailClientHandler
import com.elnoro.phoenix.ema.view.signin.reset.handlers.CloseHandler
import com.elnoro.phoenix.ema.viewmodel.signin.accountlookup.AccountLookupViewState

/**
 * Handler for the data contained in [AccountLookupViewState]: the activity closes, the fragment
 * opens the email client with the support address.
 */
object AccountLookupHandlers : ViewHandler<AccountLookupViewState> {

    override fun <V : BaseViewModel> AccountLookupViewState.perform(
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        // Both handlers get every state, each with its own flag; closing is handled first, then
        // the email client with the form data.
        CloseHandler.handleClose(shouldBeClosed, context, viewModel)
        OpenDefaultEmailClientHandler.handleOpenDefaultEmailClient(shouldOpenEmailClient, accountLookupFormData, context, viewModel)
    }
}

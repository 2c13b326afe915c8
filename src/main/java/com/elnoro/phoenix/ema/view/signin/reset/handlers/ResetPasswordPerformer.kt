package com.elnoro.phoenix.ema.view.signin.reset.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.signin.resetpassword.ResetPasswordViewState

/**
 * Handler for the data contained in [ResetPasswordViewState]
 */
object ResetPasswordPerformer : ViewHandler<ResetPasswordViewState> {

    /**
     * Perform the logic necessary to respond to the state data provided.
     *
     * @param context Determines if the view is being used as a full page or dialog box.
     * @param viewModel ViewModel associated with this view.
     */
    override fun <V: BaseViewModel> ResetPasswordViewState.perform(
            context: Either<Activity, Fragment>,
            viewModel: V
    ) {
        // Close is handled first, so the later handlers still run against an activity that is
        // already finishing.
        CloseHandler.handleClose(shouldBeClosed, context, viewModel)

        FormDataHandler.handleFormData(resetPasswordFormData, context, viewModel)
        MessageSentDialogHandler
                .handleMessageSentDialog(shouldShowMessageSentDialog, context, viewModel)
        // Account lookup runs last because it starts a new activity after the form and dialog
        // updates.
        AccountLookupViewHandler
                .handleAccountLookupPage(shouldShowAccountLookupPage, context, viewModel)
    }

}

package com.elnoro.phoenix.ema.view.signin.reset.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import arrow.core.Option
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.util.common.hideFragmentSoftKeyboard
import com.elnoro.phoenix.ema.view.fragment.AlertDialogFragment
import com.miamiherald.droid.dolphinsfball.R

/**
 * Handles message sent dialog related UI events.
 */
object MessageSentDialogHandler {

    /**
     * Shows or dismisses the message sent dialog.
     *
     * @param shouldShowMessageSentDialog Indicates if the dialog can be shown.
     * @param context Determines if the view is being used as a full page or dialog box.
     * @param viewModel ViewModel associated with this view.
     */
    fun <V: BaseViewModel> handleMessageSentDialog(
            shouldShowMessageSentDialog: Option<Boolean>,
            context: Either<Activity, Fragment>,
            viewModel: V) {
        // The dialog is managed only when the view is hosted in a Fragment.
        context
                .map { fragment ->
                    fragment.apply {
                        shouldShowMessageSentDialog.map { show ->
                            showOrDismissMessageSentDialog(this, show)
                        }
                    }
                }
    }

    /**
     * Shows or dismisses the message sent dialog based on [show].
     *
     * If ```true``` the dialog will be shown.
     *
     * @param fragment The fragment containing the [FragmentManager] to display to the dialog from.
     * @param show Indicates if the dialog should be shown or dismissed.
     */
    private fun showOrDismissMessageSentDialog(fragment: Fragment, show: Boolean) {
        if (show) {
            hideFragmentSoftKeyboard(fragment)

            // An existing dialog is looked up by its tag first, so a repeated true state does not
            // stack a second dialog.
            var messageSentDialog = fragment.childFragmentManager.findFragmentByTag("message_sent_dialog_fragment_tag") as AlertDialogFragment?
            if (messageSentDialog == null) {
                // The dialog cannot be cancelled, so it closes only through its button, which
                // reports request code 2.
                messageSentDialog = AlertDialogFragment
                        .newInstance(AlertDialogFragment.AlertDialogContent(
                                title = R.string.reset_password_message_sent_title,
                                msg = R.string.reset_password_message_sent_message,
                                positiveBtnText = R.string.reset_password_message_sent_button,
                                cancelOnTouchOutside = false,
                                requestCode = 2))
            }

            // This check prevents showing a dialog that is already added, which would otherwise
            // throw.
            if (!messageSentDialog.isAdded) {
                messageSentDialog.show(fragment.childFragmentManager, "message_sent_dialog_fragment_tag")
            }
        } else {
            // Dismissing is a no-op when no dialog with this tag exists.
            val dialog = fragment.childFragmentManager.findFragmentByTag("message_sent_dialog_fragment_tag") as AlertDialogFragment?
            dialog?.dismiss()
        }
    }

}

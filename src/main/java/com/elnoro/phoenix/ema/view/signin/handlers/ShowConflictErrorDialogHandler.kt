package com.elnoro.phoenix.ema.view.signin.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import arrow.core.Option
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.fragment.AlertDialogFragment
import com.miamiherald.droid.dolphinsfball.R

object ShowConflictErrorDialogHandler {

    /**
     * Will handle showing the alert dialog that provides the user with the information about their account being
     * conflicted and requests further action from them.
     *
     * @param shouldShowDialog An [Option] that may or may not hold a [Boolean] value. The wrapped [Boolean] indicates
     * if the dialog should be visible or not.
     * @param context The context that is associated with the sign-in page.
     * @param viewModel The [SignInViewModel] instance.
     */
    fun <V : BaseViewModel> handleConflictErrorDialog(
        shouldShowDialog: Option<Boolean>,
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        // Only the fragment side of the context is acted on; an activity context does nothing. An
        // empty option leaves the dialog as it is, so only an explicit true or false changes it.
        context.map { fragment ->
            shouldShowDialog.map {
                fragment.setDialogShown(it)
            }
        }
    }

    /**
     * Will display the dialog that dictates to the user they have a conflicted account.
     */
    private fun Fragment.showDialog() {
        // The tag lookup lets a dialog restored by the child fragment manager after recreation be
        // reused instead of stacking a second copy. It must match the tag used in show and in
        // dismissDialog.
        var fragment = childFragmentManager.findFragmentByTag("conflict_error_dialog_dialog_fragment_tag")
                as AlertDialogFragment?

        if (fragment == null) {
            fragment = AlertDialogFragment.newInstance(
                AlertDialogFragment.AlertDialogContent(
                    title = R.string.sign_in_account_conflict_title,
                    msg = R.string.sign_in_account_conflict_message,
                    positiveBtnText = android.R.string.ok,
                    requestCode = 2
                )
            )
        }

        // Guards against showing the same instance twice when the state is delivered again while
        // the dialog is already attached.
        if (!fragment.isAdded) {
            fragment.show(childFragmentManager, "conflict_error_dialog_dialog_fragment_tag")
        }
    }

    /**
     * Determines if the dialog should show or dismiss based on the passed in [shouldShow].
     *
     * @param shouldShow Will display a dialog if `true`. Will dismiss the dialog if `false`.
     */
    private fun Fragment.setDialogShown(shouldShow: Boolean) {
        // Both branches are idempotent: showing an added dialog and dismissing a missing one are
        // no-ops, so repeated states are harmless.
        if (shouldShow) {
            showDialog()
        } else {
            dismissDialog()
        }
    }

    /**
     * Will hide the dialog that was triggered when the user encountered a conflicted account.
     */
    private fun Fragment.dismissDialog() {
        // A null result means no dialog is attached, and the call then does nothing.
        val fragment = childFragmentManager.findFragmentByTag("conflict_error_dialog_dialog_fragment_tag")
                as AlertDialogFragment?

        fragment?.dismiss()
    }
}

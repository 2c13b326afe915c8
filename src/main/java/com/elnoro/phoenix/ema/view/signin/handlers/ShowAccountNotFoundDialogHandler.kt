/*
 * Shows or hides the account-not-found alert in a fragment's child fragment manager, according to
 * an optional flag from the view model. handleAccountNotFoundDialog unwraps the fragment and the
 * flag, and updateAccountNotFoundDialog picks show or dismiss. Both paths look the dialog up by
 * the same tag, so that string must match in both places.
 */
package com.elnoro.phoenix.ema.view.signin.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import arrow.core.Option
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.fragment.AlertDialogFragment
import com.elnoro.phoenix.ema.view.fragment.AlertDialogFragment.AlertDialogContent
import com.miamiherald.droid.dolphinsfball.R

object ShowAccountNotFoundDialogHandler {

    fun <V : BaseViewModel> handleAccountNotFoundDialog(
            shouldShowDialog: Option<Boolean>,
            context: Either<Activity, Fragment>,
            viewModel: V
    ) {
        context.map { fragment ->
            shouldShowDialog.map { shouldShow ->
                updateAccountNotFoundDialog(fragment, shouldShow)
            }
        }
    }

    /**
     * Updates the presence of the account not found dialog on the screen.
     */
    private fun updateAccountNotFoundDialog(fragment: Fragment, show: Boolean) {
        if (show) {
            showAccountNotFoundDialog(fragment)
        } else {
            dismissAccountNotFoundDialog(fragment)
        }
    }

    private fun showAccountNotFoundDialog(fragment: Fragment) {
        // Reuses a dialog already registered under the tag before building a new one, whose
        // positive button carries request code 1.
        val dialog = (fragment.childFragmentManager.findFragmentByTag("account_not_found_dialog_fragment_tag") as AlertDialogFragment?) ?: AlertDialogFragment.newInstance(
            AlertDialogContent(
                title = R.string.sign_in_account_not_found_title,
                msg = R.string.sign_in_account_not_found_message,
                positiveBtnText = R.string.try_again_caps,
                requestCode = 1
            )
        )
        // Skipping a dialog that is already added keeps repeated true flags from stacking copies.
        if (!dialog.isAdded) {
            dialog.show(fragment.childFragmentManager, "account_not_found_dialog_fragment_tag")
        }
    }

    private fun dismissAccountNotFoundDialog(fragment: Fragment) {
        // If no dialog has the tag, the null check makes dismissal a no-op.
        val alertDialog = fragment.childFragmentManager.findFragmentByTag("account_not_found_dialog_fragment_tag") as AlertDialogFragment?
        alertDialog?.dismiss()
    }
}

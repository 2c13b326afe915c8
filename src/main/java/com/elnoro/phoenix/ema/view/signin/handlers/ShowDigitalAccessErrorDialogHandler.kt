package com.elnoro.phoenix.ema.view.signin.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import arrow.core.Option
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.fragment.AlertDialogFragment
import com.miamiherald.droid.dolphinsfball.R

object ShowDigitalAccessErrorDialogHandler {

    /**
     * Will handle showing the alert dialog to the user that their digital access subscription has expired
     *
     * @param shouldShowDialog An [Option] that may or may not hold a [Boolean] value. The wrapped [Boolean] indicates
     * if the dialog should be visible or not.
     * @param context The context that is associated with the sign-in page.
     * @param viewModel The [SignInViewModel] instance.
     */
    fun <V : BaseViewModel> handleDigitalAccessErrorDialog(
        shouldShowDialog: Option<Boolean>,
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        // Acts only on a fragment context; an empty option leaves any current dialog untouched.
        context.map { fragment ->
            shouldShowDialog.map {
                fragment.setDialogShown(it)
            }
        }
    }

    private fun Fragment.showDialog() {
        // Reusing the tagged instance keeps one dialog across recreation. This tag differs from
        // the conflict dialog's, so both dialogs can be managed independently.
        var fragment = childFragmentManager.findFragmentByTag("lost_entitlement_error_dialog_fragment_tag")
                as AlertDialogFragment?

        if (fragment == null) {
            // Unlike the conflict dialog this one has two buttons, and its request code differs,
            // so results from the two dialogs can be told apart.
            fragment = AlertDialogFragment.newInstance(
                AlertDialogFragment.AlertDialogContent(
                    title = R.string.sign_in_digital_access_error_dialog_title,
                    msg = R.string.sign_in_digital_access_error_dialog_message,
                    positiveBtnText = R.string.sign_in_digital_access_ok_btn,
                    negativeBtnText = R.string.sign_in_digital_access_subscribe_btn,
                    requestCode = 4
                )
            )
        }

        // Skips show when the found instance is already attached, preventing a duplicate add.
        if (!fragment.isAdded) {
            fragment.show(childFragmentManager, "lost_entitlement_error_dialog_fragment_tag")
        }
    }

    private fun Fragment.setDialogShown(shouldShow: Boolean) {
        if (shouldShow) {
            showDialog()
        } else {
            dismissDialog()
        }
    }

    /**
     * Does nothing when no dialog with this tag is attached.
     */
    private fun Fragment.dismissDialog() {
        val fragment = childFragmentManager.findFragmentByTag("lost_entitlement_error_dialog_fragment_tag")
                as AlertDialogFragment?

        fragment?.dismiss()
    }
}

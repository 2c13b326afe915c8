/*
 * Keeps a server-configuration error dialog in step with the model's flag. True shows it, false
 * dismisses it, so this handler acts on both values, unlike the others. The dialog's buttons call
 * back into the model: negative calls showRetry and positive calls retryLoadSections. The
 * viewModel is cast to OnboardingViewModel, so any other model type fails with a
 * ClassCastException.
 */
package com.elnoro.phoenix.ema.view.onboarding.handlers

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.util.ui.ServerConfigDialogFactory
import com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingViewModel

object ServerConfigErrorDialogHandler {

    /**
     * Held by the singleton object, so only the most recent dialog is remembered, across
     * activities.
     */
    private var dialog: AlertDialog? = null

    fun <V : BaseViewModel> handleShowServerConfigErrorDialog(
        shouldShowServerConfigErrorDialog: Boolean,
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        // The flag is passed as isRetrying; only Activity contexts reach the dialog.
        context.mapLeft { activity -> updateDialog(activity, shouldShowServerConfigErrorDialog, viewModel as OnboardingViewModel) }
    }

    private fun updateDialog(
        context: Activity,
        isRetrying: Boolean,
        model: OnboardingViewModel) = if (isRetrying) { showDialog(context, model) } else { dismissDialog(context) }

    private fun showDialog(context: Activity, model: OnboardingViewModel){
        // A new dialog is built on every call and replaces the stored one.
        dialog = ServerConfigDialogFactory.createServerConfigDialog(
            context,
            ModelClickListener(model))
        if (!(dialog as AlertDialog).isShowing) {
            (dialog as AlertDialog).show()
        }
    }

    private fun dismissDialog(context: Activity) {
        // Does nothing when no dialog has been created yet.
        dialog?.dismiss()
    }

    private class ModelClickListener(private val model: OnboardingViewModel): DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface?, i: Int) {
            // Other buttons, such as neutral, are ignored.
            when (i) {
                DialogInterface.BUTTON_NEGATIVE -> model.showRetry()
                DialogInterface.BUTTON_POSITIVE -> model.retryLoadSections()
            }
        }

    }

}

/*
 * Shows or hides the server configuration error dialog for an activity context, according to the
 * state's shouldShowServerConfigErrorDialog flag; fragment contexts are ignored. The last dialog
 * built is kept in a field of this singleton, so a later state with the flag off can dismiss it.
 * The dialog's negative button asks the view model to finish the app, and its positive button
 * starts connectivity observation again.
 */
package com.elnoro.phoenix.ema.view.launch.handlers

import android.app.Activity
import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.util.ui.ServerConfigDialogFactory
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.launch.LaunchViewModel
import com.elnoro.phoenix.ema.viewmodel.launch.ServerConfigErrorDialog

object ServerConfigErrorDialogHandler : ViewHandler<ServerConfigErrorDialog> {

    /**
     * Null until a dialog is first created, then replaced by each new one.
     */
    private var dialog: AlertDialog? = null

    override fun <V : BaseViewModel> ServerConfigErrorDialog.perform(
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        context.mapLeft { activity ->
            if (shouldShowServerConfigErrorDialog) {
                this@ServerConfigErrorDialogHandler.createAndShowDialog(activity, viewModel as LaunchViewModel)
            } else {
                this@ServerConfigErrorDialogHandler.dismiss()
            }
        }
    }

    private fun createAndShowDialog(
        activity: Activity,
        viewModel: LaunchViewModel
    ) {
        dialog = ServerConfigDialogFactory.createServerConfigDialog(
            activity,
            DialogInterface.OnClickListener { _, id ->
                when (id) {
                    DialogInterface.BUTTON_NEGATIVE ->
                        viewModel.showFinishApp()
                    DialogInterface.BUTTON_POSITIVE -> {
                        // Same test as in the launch activity: a missing or empty story URL extra
                        // gives false.
                        val hasDeepLinkOfSectOrStory =
                            activity.intent.getStringExtra("key_story_url")?.isNotEmpty()
                                ?: false
                        viewModel.startObservingConnectivity(hasDeepLinkOfSectOrStory)
                    }
                }
            }
        )
        if (!(dialog as AlertDialog).isShowing)
            (dialog as AlertDialog).show()
    }

    private fun dismiss() {
        // Does nothing if no dialog was ever created.
        dialog?.dismiss();
    }
}

package com.elnoro.phoenix.ema.view.signin.reset.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import arrow.core.Option
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.util.common.hideActivitySoftKeyboard

/**
 * Handles view interactions related to closing the account reset view.
 */
object CloseHandler {

    /**
     * Handle closing the reset password view.
     *
     * @param shouldBeClosed Indicates if the reset password view should be closed.
     * @param context The context from which this is called.
     * @param viewModel The [BaseViewModel] backing this view.
     */
    fun <V: BaseViewModel> handleClose(
            shouldBeClosed: Option<Boolean>,
            context: Either<Activity, Fragment>,
            viewModel: V) {
        // Closing applies only when the view is an Activity; a Fragment-hosted view is left open.
        context
                .mapLeft { activity ->
                    activity.apply {
                        // An empty Option leaves the view open, the same as a false value.
                        shouldBeClosed.map { close ->
                            closeIfRequested(this, close)
                        }
                    }
                }
    }

    /**
     * Closes the view if [close] is true.
     *
     * @param activity The activity to hide the keyboard.
     * @param close Indicates if the view is to be closed.
     */
    private fun closeIfRequested(activity: Activity, close: Boolean) {
        // The keyboard is hidden only when closing, before the activity is finished, so it does
        // not linger after the view goes away.
        if (close) {
            hideActivitySoftKeyboard(activity)
            androidx.core.app.ActivityCompat.finishAfterTransition(activity)
        }
    }

}

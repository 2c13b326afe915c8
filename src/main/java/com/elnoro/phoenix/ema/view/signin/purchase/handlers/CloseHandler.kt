package com.elnoro.phoenix.ema.view.signin.purchase.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import arrow.core.Option
import com.elnoro.phoenix.ema.base.BaseViewModel

object CloseHandler {

    /**
     * Runs only for the activity branch; when the option holds true, that activity is
     * finished.
     */
    fun <V: BaseViewModel> handleClose(
        shouldBeClosed: Option<Boolean>,
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        // The lambda returns the activity unchanged, so the mapped value is the same context.
        context.mapLeft { activity ->
            shouldBeClosed.map { close -> closeIf(activity, close) }
            activity
        }
    }

    private fun closeIf(activity: Activity, shouldClose: Boolean) {
        if (shouldClose) activity.finish()
    }
}

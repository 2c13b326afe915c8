package com.elnoro.phoenix.ema.view.launch.handlers

import android.app.Activity
import android.os.Build
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.launch.FinishAppState

/**
 * When this type is dispatched [perform] finishes the host Activity properly
 * based on the OS version.
 *
 * This class is an example of a *singleton* type.
 */
object FinishAppHandler : ViewHandler<FinishAppState> {
    override fun <V : BaseViewModel> FinishAppState.perform(
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        // Only the Activity side of the Either is acted on, so a Fragment context finishes
        // nothing.
        context.mapLeft { activity ->
            if (AndroidCommons.isApiLevelAtLeast(Build.VERSION_CODES.LOLLIPOP))
                // On Lollipop and later the task is removed as well; older versions finish only
                // the activities in this affinity.
                activity.finishAndRemoveTask()
            else
                activity.finishAffinity()
        }
    }
}

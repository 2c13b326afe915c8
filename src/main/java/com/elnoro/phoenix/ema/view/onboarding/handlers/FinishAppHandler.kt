/*
 * Closes the app's task when the model asks for it. Only an Activity context is acted on; a
 * Fragment context or a false flag does nothing.
 */
package com.elnoro.phoenix.ema.view.onboarding.handlers

import android.app.Activity
import android.os.Build.VERSION_CODES.LOLLIPOP
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.util.common.AndroidCommons

object FinishAppHandler {

    fun <V : BaseViewModel> handleFinishApp(
        shouldFinishApp: Boolean,
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        if (shouldFinishApp) {
            context.mapLeft { activity ->
                if (AndroidCommons.isApiLevelAtLeast(LOLLIPOP)) {
                    // On Lollipop and later, this also removes the task from the recent-apps list.
                    activity.finishAndRemoveTask()
                } else {
                    // On older versions, this finishes this activity and the ones below it with
                    // the same affinity.
                    activity.finishAffinity()
                }
            }
        }
    }
}

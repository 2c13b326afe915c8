package com.elnoro.phoenix.ema.view.settings.handlers

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.settings.RestartAppViewState

/**
 * Exit the app process and relaunch the app
 */
internal object RestartAppViewStateHandler : ViewHandler<RestartAppViewState> {
    override fun <V : BaseViewModel> RestartAppViewState.perform(
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        // Nothing happens if the fragment has no context, since also runs only on a non-null
        // value.
        context.map { fragment ->
            fragment.context?.also {
                restartApp(it)
            }
        }
    }

    private fun restartApp(context: Context?) {
        // getLaunchIntentForPackage returns null when the package has no launch activity, and then
        // the flag calls below are skipped.
        val intent = context?.packageManager?.getLaunchIntentForPackage(context.packageName)
        intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The relaunch is asked for first; exiting before it would end the process with no restart.
        context?.startActivity(intent)
        Runtime.getRuntime().exit(0)
    }
}

package com.elnoro.phoenix.ema.view.launch.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.launch.LaunchViewModel
import com.elnoro.phoenix.ema.viewmodel.launch.TimeoutState

/**
 * When this type is dispatched [perform] asks the [LaunchViewModel]
 * to refresh its sections.
 *
 * This class is an example of a *singleton* type.
 */
object LaunchRefreshHandler : ViewHandler<TimeoutState> {
    /**
     * Unlike the other handlers, this one ignores the context and acts only on the view model.
     */
    override fun <V : BaseViewModel> TimeoutState.perform(
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        // The cast fails unless this state is dispatched from a LaunchViewModel.
        val launchViewModel = viewModel as LaunchViewModel
        launchViewModel.refreshSections()
    }
}

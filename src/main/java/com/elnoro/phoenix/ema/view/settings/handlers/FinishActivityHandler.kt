/*
 * Finishes the hosting activity when a LoadingState is handled; since Either.map only runs on the
 * Right side, this happens only for a Fragment, and an Activity context is ignored.
 */
package com.elnoro.phoenix.ema.view.settings.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.settings.LoadingState

/**
 * Finish the Activity hosting the Fragment
 */
object FinishActivityHandler : ViewHandler<LoadingState> {
    override fun <V : BaseViewModel> LoadingState.perform(
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        // The ?. call skips finish when the fragment is detached and has no activity.
        context.map { fragment -> fragment.activity?.finish() }
    }
}

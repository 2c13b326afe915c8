/*
 * Declares an action handler as an extension function perform on the handled type F, receiving
 * either an Activity or a Fragment as context, plus any BaseViewModel.
 */
package com.elnoro.phoenix.ema.view.handler

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel

interface ViewHandler<F> {
    fun <V : BaseViewModel> F.perform(context: Either<Activity, Fragment>, viewModel: V)
}

/*
 * Starts the home screen when the flag is set, passing on the animation, from-onboarding and
 * single-top/clear-top options that OpenHomeView carries. Only the Activity side of the Either is
 * used.
 */
package com.elnoro.phoenix.ema.view.onboarding.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.HomeActivity
import com.elnoro.phoenix.ema.viewmodel.onboarding.OpenHomeView

object OpenHomeViewHandler {

    fun <V : BaseViewModel> handleShouldOpenHome(
        shouldOpenHome: Boolean,
        openHomeView: OpenHomeView,
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        if (shouldOpenHome) {
            // mapLeft runs the block only for an Activity, so a Fragment context leaves navigation
            // unchanged.
            context.mapLeft { activity ->
                HomeActivity.start(
                    activity,
                    openHomeView.withAnimation,
                    openHomeView.fromOnboarding,
                    openHomeView.singleTopClearTop
                )
            }
        }
    }
}

/*
 * Passes each new OnboardingViewState to a fixed sequence of single-purpose handlers. Each handler
 * gets one flag from the state, sometimes a payload, plus the shared Activity-or-Fragment context
 * and the view model. The flags are passed on without being checked here, so every handler is
 * called on every state change, in the order written. Being an object, it keeps no state between
 * calls.
 */
package com.elnoro.phoenix.ema.view.onboarding.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingViewState

/**
 * A [ViewHandler] specific to an [OnboardingViewState]
 */
object OnboardingViewHandler : ViewHandler<OnboardingViewState> {

    /**
     * Function that is called on state changes with the new [OnboardingViewState], and context to act
     * on the given state
     */
    override fun <V : BaseViewModel> OnboardingViewState.perform(
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        // The cookie banner handler goes first, so it is the first to see each new state.
        ShowCookieBannerHandler.handleShowCookieBanner(
            shouldLaunchCookies = shouldShowCookieBanner,
            context = context,
            viewModel = viewModel
        )
        ServerConfigErrorDialogHandler.handleShowServerConfigErrorDialog(
            shouldShowServerConfigErrorDialog = shouldShowServerConfigErrorDialog,
            context = context,
            viewModel = viewModel
        )
        OpenHomeViewHandler.handleShouldOpenHome(
            shouldOpenHome = shouldOpenHome,
            openHomeView = openHomeView,
            context = context,
            viewModel = viewModel
        )
        // The handler gets the payload along with its flag and uses the payload's analytics
        // service only when the flag is set.
        TrackOnboardingEventHandler.handleTrackOnboardingEvent(
            shouldTrackOnboardingEvent = shouldTrackOnboardingEvent,
            trackOnboardingEvent = trackOnboardingEvent,
            context = context,
            viewModel = viewModel
        )
        // The state's shouldTrackAppLaunch is passed under the handler's own parameter name,
        // shouldTrackOnLaunch.
        TrackAppLaunchHandler.handleTrackAppLaunch(
            shouldTrackOnLaunch = shouldTrackAppLaunch,
            trackAppLaunch = trackAppLaunch,
            context = context,
            viewModel = viewModel
        )
        OpenOtherAppHandler.handleShouldOpenOtherApp(
            shouldOpenOtherApp = shouldOpenOtherApp,
            openOtherApp = openOtherApp,
            context = context,
            viewModel = viewModel
        )
        OpenSignInViewHandler.handleShouldOpenSignIn(
            shouldOpenSignIn = shouldOpenSignIn,
            context = context,
            viewModel = viewModel
        )
        // The finishApp flag goes last, so every navigation and tracking handler above has already
        // been handed this state.
        FinishAppHandler.handleFinishApp(
            shouldFinishApp = finishApp,
            context = context,
            viewModel = viewModel
        )
    }

}

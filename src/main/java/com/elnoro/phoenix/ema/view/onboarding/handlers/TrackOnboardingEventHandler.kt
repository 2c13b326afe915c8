package com.elnoro.phoenix.ema.view.onboarding.handlers

import android.app.Activity
import androidx.fragment.app.Fragment
import arrow.core.Either
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.viewmodel.onboarding.TrackOnboardingEvent

object TrackOnboardingEventHandler {

    /**
     * A function that tracks the onboarding screen in Omniture when [shouldTrackOnboardingEvent] is set
     */
    fun <V : BaseViewModel> handleTrackOnboardingEvent(
        shouldTrackOnboardingEvent: Boolean,
        trackOnboardingEvent: TrackOnboardingEvent,
        context: Either<Activity, Fragment>,
        viewModel: V
    ) {
        if (shouldTrackOnboardingEvent) {
            // Only the Activity side of the Either is acted on, so a Fragment context records
            // nothing even when the flag is set.
            context.mapLeft { activity ->
                val info = HashMap<String, String>()
                // The state name matches the page name passed below, so both identify the same
                // section-front screen.
                info["stateName"] = "sectfront"
                info["appnav"] = "Launch"
                trackOnboardingEvent.omnitureService.trackState(
                    context = activity,
                    stateName = "sectfront",
                    appSection = "Onboarding",
                    appPageName = "Paywall: Onboarding Not Signed In",
                    actionName = "apponboarding",
                    params = info
                )
            }
        }
    }
}

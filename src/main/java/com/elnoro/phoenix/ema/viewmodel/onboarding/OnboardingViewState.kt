/*
 * Holds the onboarding screen's state as one immutable value, made of flags for what to show,
 * open, track or finish. Several flags pair with a payload object.
 */
package com.elnoro.phoenix.ema.viewmodel.onboarding

import com.elnoro.phoenix.ema.util.common.getEmptyString

/**
 * The four payload fields have no defaults, so every construction must supply them even when their
 * flags are false.
 */
data class OnboardingViewState(
    val type: OnboardingType = OnboardingType.NONE,
    val marketName: String = String.getEmptyString(),
    val loadingCookieConsent: Boolean = true,
    val shouldShowCookieBanner: Boolean = false,
    val errorPresent: Boolean = false,
    val shouldShowServerConfigErrorDialog: Boolean = false,
    val shouldOpenHome: Boolean = false,
    val openHomeView: OpenHomeView,
    val shouldTrackOnboardingEvent: Boolean = false,
    val trackOnboardingEvent: TrackOnboardingEvent,
    val shouldTrackAppLaunch: Boolean = false,
    val trackAppLaunch: TrackAppLaunch,
    val shouldOpenOtherApp: Boolean = false,
    val openOtherApp: OpenOtherApp,
    val shouldOpenSignIn: Boolean = false,
    val finishApp: Boolean = false
)

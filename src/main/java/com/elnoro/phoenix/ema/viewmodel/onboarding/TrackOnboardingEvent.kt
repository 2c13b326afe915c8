/*
 * Carries the OmnitureService to use when tracking an onboarding event.
 */
package com.elnoro.phoenix.ema.viewmodel.onboarding

import com.elnoro.phoenix.ema.services.omniture.OmnitureService

data class TrackOnboardingEvent(
    val omnitureService: OmnitureService
)

/*
 * Carries the OmnitureService to use when tracking an app launch.
 */
package com.elnoro.phoenix.ema.viewmodel.onboarding

import com.elnoro.phoenix.ema.services.omniture.OmnitureService

data class TrackAppLaunch(
    val omnitureService: OmnitureService
)

/*
 * Holds API settings as optional values defaulting to None, plus required endpoint URLs; origin
 * alone is mutable after construction.
 */
package com.elnoro.phoenix.ema.domain.config.subscriptions

import arrow.core.None
import arrow.core.Option

data class MppApiConfig2(
    var origin: Option<String> = None,
    val tokenId: Option<String> = None,
    val version: Option<String> = None,
    val mppEndpointUrls: MppEndpointUrls2,
    val mppAppId: Option<String> = None,
    val legacyVersion: Option<String> = None,
    val redirectUrl: Option<String> = None
)

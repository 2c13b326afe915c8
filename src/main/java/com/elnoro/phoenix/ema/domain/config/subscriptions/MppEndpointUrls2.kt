/*
 * Groups optional account and metering URL strings, each defaulting to None.
 */
package com.elnoro.phoenix.ema.domain.config.subscriptions

import arrow.core.None
import arrow.core.Option

data class MppEndpointUrls2(
    val account: Option<String> = None,
    val metering: Option<String> = None
)

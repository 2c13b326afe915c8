/*
 * Pairs the required access decision with an optional location, meter counts and status code, each
 * defaulting to None.
 */
package com.elnoro.phoenix.ema.domain.mpp

import arrow.core.None
import arrow.core.Option

data class Metering(
    val allowAccess: Boolean,
    val location: Option<Location> = None,
    val meterCounts: Option<MeterCounts> = None,
    val statusCode: Option<Int> = None
)

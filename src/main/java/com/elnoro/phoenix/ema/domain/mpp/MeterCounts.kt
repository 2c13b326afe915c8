/*
 * Carries an optional access meter count, which is None when no count is given.
 */
package com.elnoro.phoenix.ema.domain.mpp

import arrow.core.None
import arrow.core.Option

data class MeterCounts(
    val accessMeter: Option<Int> = None
)

/*
 * Wraps an optional session token, which defaults to None when none is supplied.
 */
package com.elnoro.phoenix.ema.domain.mpp

import arrow.core.None
import arrow.core.Option

data class NativeBilling(
    val sessionToken: Option<String> = None
)

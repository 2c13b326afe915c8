/*
 * Pairs an optional numeric code with an optional result, each defaulting to None.
 */
package com.elnoro.phoenix.ema.domain.mpp

import arrow.core.None
import arrow.core.Option

data class TriggerForgottenPassword(
    val code: Option<Int> = None,
    val result: Option<TriggerForgottenPasswordResult> = None
)

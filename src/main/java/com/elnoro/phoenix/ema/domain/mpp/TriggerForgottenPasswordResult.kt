/*
 * Wraps a nullable Result; @Keep shields it from code shrinking.
 */
package com.elnoro.phoenix.ema.domain.mpp

import androidx.annotation.Keep

@Keep
data class TriggerForgottenPasswordResult(
    val result: Result? = null
)

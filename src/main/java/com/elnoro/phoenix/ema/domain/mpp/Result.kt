/*
 * Status and reason, both nullable; @Keep shields it from shrinking.
 */
package com.elnoro.phoenix.ema.domain.mpp

import androidx.annotation.Keep

@Keep
data class Result(
    val status: String? = null,
    val reason: String? = null
)

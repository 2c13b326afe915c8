/*
 * Parsed e-edition reply; @Keep preserves its names through code shrinking.
 */
package com.elnoro.phoenix.ema.services.api.eedition.model.response

import androidx.annotation.Keep

@Keep
data class EEditionResponse(
    val title: String,
    val issues: Issues
)

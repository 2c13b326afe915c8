/*
 * Wraps an optional Youtube section, which is null when the JSON omits it.
 */
package com.elnoro.phoenix.ema.services.api.config.model.response

import androidx.annotation.Keep

@Keep
data class Video(
    val youtube: Youtube? = null
)

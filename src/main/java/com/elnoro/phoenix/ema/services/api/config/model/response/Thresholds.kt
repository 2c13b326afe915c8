/*
 * Two optional integers, for galleries and stories, each null when the JSON omits it, and
 * Serializable.
 */
package com.elnoro.phoenix.ema.services.api.config.model.response

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class Thresholds(
    val galleries: Int? = null,
    val stories: Int? = null
) : Serializable

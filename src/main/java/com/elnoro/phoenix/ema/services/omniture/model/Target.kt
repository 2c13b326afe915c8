/*
 * Holds the target section's clientCode and timeout, which default to an empty string and zero.
 */
package com.elnoro.phoenix.ema.services.omniture.model

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class Target(
    @Json(name = "clientCode")
    var clientCode: String = "",

    @Json(name = "timeout")
    var timeout: Int = 0
)

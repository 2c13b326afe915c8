/*
 * Apptentive config entry with an API key and enabled flag, both nullable.
 */
package com.elnoro.phoenix.ema.services.api.config.model.response

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class Apptentive(
    @Json(name = "api_key") val apiKey: String? = null,
    val enabled: Boolean? = null
)

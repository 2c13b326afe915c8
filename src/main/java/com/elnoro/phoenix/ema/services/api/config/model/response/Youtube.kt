/*
 * Holds one optional string read from the JSON key api_key.
 */
package com.elnoro.phoenix.ema.services.api.config.model.response

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class Youtube(
    @Json(name = "api_key")
    val apiKey: String? = null
)

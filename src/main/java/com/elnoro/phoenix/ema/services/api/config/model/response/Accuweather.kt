/*
 * Weather-service settings: snake_case JSON keys map to camelCase fields, and every field is null
 * when absent.
 */
package com.elnoro.phoenix.ema.services.api.config.model.response

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class Accuweather(
    @Json(name = "api_key") val apiKey: String? = null,
    @Json(name = "dev_mode") val devMode: Boolean? = null,
    val enabled: Boolean? = null,
    @Json(name = "icons_base_url") val iconsBaseUrl: String? = null,
    @Json(name = "location_key") val locationKey: String? = null
)

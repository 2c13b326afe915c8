/*
 * Models the print edition block of the config response; @Json maps two snake_case JSON keys onto
 * properties.
 */
package com.elnoro.phoenix.ema.services.api.config.model.response

import androidx.annotation.Keep
import com.squareup.moshi.Json

/**
 * Unset text fields default to empty strings and the two flags to null.
 */
@Keep
data class PrintEdition(
    val enabled: Boolean? = null,
    val name: String = "",
    val url: String = "",
    @Json(name = "cci_token_auth_api_url")
    val cciTokenAuthApiUrl: String = "",
    @Json(name = "melville_api_token_generation")
    val melvilleApiTokenGeneration: String = "",
    val legacyFallback: Boolean? = null
)

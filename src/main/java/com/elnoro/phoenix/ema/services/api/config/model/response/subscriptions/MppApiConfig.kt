/*
 * Holds API settings, including nested endpoint URLs, which Moshi maps from snake_case JSON keys
 * through the @Json names.
 */
package com.elnoro.phoenix.ema.services.api.config.model.response.subscriptions

import androidx.annotation.Keep
import com.squareup.moshi.Json

/**
 * Every property defaults to null, so JSON without a key still decodes.
 */
@Keep
data class MppApiConfig(
    val origin: String? = null,
    @Json(name = "token_id") val tokenId: String? = null,
    val version: String? = null,
    @Json(name = "mpp_endpoint_urls") val mppEndpointUrls: MppEndpointUrls? = null,
    @Json(name = "mpp_app_id") val mppAppId: String? = null,
    @Json(name = "legacy_version") val legacyVersion: String? = null,
    @Json(name = "redirect_url") val redirectUrl: String? = null
)

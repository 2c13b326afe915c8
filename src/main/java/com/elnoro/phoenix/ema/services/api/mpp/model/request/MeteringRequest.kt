/*
 * Carries the fields of a metering call, with the JSON keys the service expects.
 */
package com.elnoro.phoenix.ema.services.api.mpp.model.request

import androidx.annotation.Keep

import com.squareup.moshi.Json

@Keep
data class MeteringRequest(
    @Json(name = "AccessPlatform")
    val accessPlatform: String? = null,
    @Json(name = "section")
    val section: String? = null,
    @Json(name = "type")
    val type: String? = null,
    @Json(name = "X-TokenId")
    val tokenId: String? = null,
    @Json(name = "REQUEST_URI")
    val requestUri: String? = null,
    @Json(name = "Cookie")
    val cookie: String? = null,
    @Transient val accessTags: List<String?>? = null
)

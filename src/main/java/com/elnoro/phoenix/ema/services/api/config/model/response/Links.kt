/*
 * Legal and support link strings from config; each field is non-null and defaults to an empty
 * string when not supplied.
 */
package com.elnoro.phoenix.ema.services.api.config.model.response

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class Links(
    val copyright: String = "",
    @Json(name = "customer_service") val customerService: String = "",
    @Json(name = "privacy_policy") val privacyPolicy: String = "",
    @Json(name = "terms_of_service") val termsOfService: String = ""
)

/*
 * Holds analytics settings read from config JSON, with Moshi's @Json names mapping the snake_case
 * keys onto properties.
 */
package com.elnoro.phoenix.ema.services.api.config.model.response

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class Omniture(
    val cloudOrgId: String? = null,
    val appid: String? = null,
    @Json(name = "biz_unit")
    val bizUnit: String? = null,
    @Json(name = "debug_logging")
    val debugLogging: Boolean? = null,
    val enabled: Boolean? = null,
    val publication: String? = null,
    val rsids: String? = null,
    val server: String? = null,
    @Json(name = "audience_manager_server")
    val audienceManagerServer: String? = null,
    @Json(name = "ssl_enabled") val sslEnabled: Boolean? = null
)

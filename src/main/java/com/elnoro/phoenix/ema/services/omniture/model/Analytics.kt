/*
 * The analytics settings, read by Moshi from the JSON keys named in each annotation. A missing key
 * keeps the default shown here, such as false or 0.
 */
package com.elnoro.phoenix.ema.services.omniture.model

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class Analytics(
    @Json(name = "rsids")
    var rsids: String = "",

    @Json(name = "server")
    var server: String = "",

    @Json(name = "ssl")
    var ssl: Boolean = false,

    @Json(name = "timezone")
    var timezone: String = "",

    @Json(name = "timezoneOffset")
    var timezoneOffset: Int = 0
)

/*
 * The marketing cloud org, read from the "org" JSON key.
 */
package com.elnoro.phoenix.ema.services.omniture.model

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class MarketingCloud(
    @Json(name = "org")
    var org: String = ""
)

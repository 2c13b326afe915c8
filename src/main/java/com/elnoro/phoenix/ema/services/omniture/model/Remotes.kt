/*
 * Holds the remotes section; @Json maps the dotted key analytics.poi onto a property name without
 * a dot.
 */
package com.elnoro.phoenix.ema.services.omniture.model

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class Remotes(
    @Json(name = "analytics.poi")
    var analyticspoi: String = "",

    @Json(name = "messages")
    var messages: String = ""
)

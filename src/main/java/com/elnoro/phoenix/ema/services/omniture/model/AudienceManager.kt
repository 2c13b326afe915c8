/*
 * The audience manager server, read from the "server" JSON key.
 */
package com.elnoro.phoenix.ema.services.omniture.model

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class AudienceManager(
    @Json(name = "server")
    var server: String = ""
)

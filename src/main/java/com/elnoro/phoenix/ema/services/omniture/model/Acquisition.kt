/*
 * The acquisition app id, read from the "appid" JSON key.
 */
package com.elnoro.phoenix.ema.services.omniture.model

import androidx.annotation.Keep
import com.squareup.moshi.Json

/**
 * Keep stops code shrinking from removing or renaming this Moshi model.
 */
@Keep
data class Acquisition(
    @Json(name = "appid")
    var appid: String = ""
)

/*
 * A Serializable tablet setting that pairs an optional Size with the unit id read from ad_unit_id.
 */
package com.elnoro.phoenix.ema.services.api.config.model.response

import androidx.annotation.Keep
import com.squareup.moshi.Json
import java.io.Serializable

@Keep
data class Tablet(
    val size: Size? = null,
    @Json(name = "ad_unit_id")
    val adUnitId: String? = null
) : Serializable

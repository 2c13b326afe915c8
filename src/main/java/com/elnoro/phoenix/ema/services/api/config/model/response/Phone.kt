/*
 * Pairs a phone ad unit id with a Size; it is Serializable, which needs Size to be serializable
 * too.
 */
package com.elnoro.phoenix.ema.services.api.config.model.response

import androidx.annotation.Keep
import com.squareup.moshi.Json
import java.io.Serializable

@Keep
data class Phone(
    @Json(name = "ad_unit_id")
    val adUnitId: String? = null,
    val size: Size? = null
) : Serializable

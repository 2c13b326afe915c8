/*
 * Maps the capitalised metering JSON keys to fields, where allowAccess defaults to true and the
 * rest default to null.
 */
package com.elnoro.phoenix.ema.services.api.mpp.model.response

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class MeteringResponse(
    @Json(name = "AllowAccess") val allowAccess: Boolean = true,
    @Json(name = "StatusCode") val statusCode: Int? = null,
    @Json(name = "Location") val location: LocationResponse? = null,
    @Json(name = "MeterCounts") val meterCounts: MeterCountsResponse? = null
)

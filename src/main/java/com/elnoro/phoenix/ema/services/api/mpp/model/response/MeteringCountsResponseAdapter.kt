/*
 * Builds MeterCountsResponse from a string map, taking the first key that is exactly MobileMeter
 * followed by digits.
 */
package com.elnoro.phoenix.ema.services.api.mpp.model.response

import arrow.core.Option
import com.squareup.moshi.FromJson

class MeteringCountsResponseAdapter {
    @FromJson
    fun fromJson(response: Map<String, String>): MeterCountsResponse {
        val meterKey: String? = response.keys.firstOrNull {
            it.matches("MobileMeter(\\d+)".toRegex())
        }

        // For {"MobileMeter3":"7"} accessMeter becomes 7; with no matching key or a non-numeric
        // value it is null.
        val meterCount = Option.fromNullable(meterKey)
            .flatMap { key -> Option.fromNullable(response[key]?.toIntOrNull()) }

        return MeterCountsResponse(accessMeter = meterCount.orNull())
    }
}

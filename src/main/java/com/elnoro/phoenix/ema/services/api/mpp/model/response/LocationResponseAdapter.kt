/*
 * Converts location strings made of semicolon-separated key=value pairs into LocationResponse
 * objects and back, yielding null for unknown type values.
 */
package com.elnoro.phoenix.ema.services.api.mpp.model.response

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class LocationResponseAdapter {
    /**
     * Known names map to their object, and any other name, including null, gives null.
     */
    private fun parseLocation(name: String?): LocationResponse? = when (name) {
        "stop" -> LocationResponse.StopLocation
        "subscriberOnly" -> LocationResponse.SubscriberOnlyLocation
        else -> null
    }

    // Input looks like "type=stop;count=5"; the value of the first pair selects the location
    @FromJson
    fun fromJson(response: String): LocationResponse? {
        // For "type=subscriberOnly" this yields "subscriberOnly"; every pair after the first is
        // ignored.
        val type = response.split(";")[0].split("=")[1]
        return parseLocation(type)
    }

    @ToJson
    fun toJson(locationResponse: LocationResponse): String {
        return when (locationResponse) {
            // The extra count pair does not change what fromJson returns, since only the first
            // pair is read.
            LocationResponse.StopLocation -> "type=stop;count=5"
            LocationResponse.SubscriberOnlyLocation -> "type=subscriberOnly"
        }
    }
}

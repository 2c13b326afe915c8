/*
 * Builds the shared Moshi instance with three custom adapters plus Kotlin reflection support.
 * Because of memoize, the provider builds it on the first call and returns that same instance on
 * later calls.
 */
package com.elnoro.phoenix.ema.util.json

import arrow.syntax.function.memoize
import com.elnoro.phoenix.ema.services.api.mpp.model.request.MeteringRequestAdapter
import com.elnoro.phoenix.ema.services.api.mpp.model.response.LocationResponseAdapter
import com.elnoro.phoenix.ema.services.api.mpp.model.response.MeteringCountsResponseAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory

object JsonUtil {
    val moshiProvider = {
        Moshi.Builder()
                .add(MeteringRequestAdapter())
                .add(MeteringCountsResponseAdapter())
                .add(LocationResponseAdapter())
                .add(KotlinJsonAdapterFactory())
                .build()
    }.memoize()
}

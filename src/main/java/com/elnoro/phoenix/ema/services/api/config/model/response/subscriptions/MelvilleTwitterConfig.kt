/*
 * Carries a callback and a consumer key pair, decoded by Moshi from JSON.
 */
package com.elnoro.phoenix.ema.services.api.config.model.response.subscriptions

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class MelvilleTwitterConfig(
    val callback: String? = null,
    @Json(name = "consumer_key") val consumerKey: String? = null,
    @Json(name = "consumer_secret") val consumerSecret: String? = null
)

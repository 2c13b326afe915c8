/*
 * Holds the account and metering URLs nested under MppApiConfig's mpp_endpoint_urls key.
 */
package com.elnoro.phoenix.ema.services.api.config.model.response.subscriptions

import androidx.annotation.Keep

@Keep
data class MppEndpointUrls(
    val account: String? = null,
    val metering: String? = null
)

/*
 * Campaign settings: an integration key plus marketing and tracking hosts, each null when its key
 * is absent.
 */
package com.elnoro.phoenix.ema.services.api.config.model.response

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class AdobeCampaign(
    @Json(name = "integration_key") val integrationKey: String? = null,
    @Json(name = "marketing_host") val marketingHost: String? = null,
    @Json(name = "tracking_host") val trackingHost: String? = null
)

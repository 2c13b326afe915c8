/*
 * Groups the optional push notification provider configs, with the adobe_campaign key mapped to
 * adobeCampaign.
 */
package com.elnoro.phoenix.ema.services.api.config.model.response

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class PushNotifications(
    val experian: Experian?=null,
    @Json(name = "adobe_campaign")
    val adobeCampaign: AdobeCampaign? = null
)

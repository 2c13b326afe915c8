/*
 * Holds a JSON configuration document as one nested object per section, each read by Moshi under
 * the key named in its @Json annotation.
 */
package com.elnoro.phoenix.ema.services.omniture.model

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class OmnitureModel(
    @Json(name = "target")
    var target: Target = Target(),

    @Json(name = "marketingCloud")
    var marketingCloud: MarketingCloud = MarketingCloud(),

    @Json(name = "audienceManager")
    var audienceManager: AudienceManager =  AudienceManager(),

    @Json(name = "acquisition")
    var acquisition: Acquisition = Acquisition(),

    @Json(name = "analytics")
    var analytics: Analytics = Analytics(),

    @Json(name = "messages")
    var messages: List<String> = emptyList(),

    @Json(name = "remotes")
    var remotes: Remotes = Remotes()
)

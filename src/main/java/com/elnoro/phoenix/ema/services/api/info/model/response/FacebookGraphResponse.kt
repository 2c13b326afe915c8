/*
 * Graph API reply for the queried URL, mapping its share object onto FacebookGraphShare.
 */
package com.elnoro.phoenix.ema.services.api.info.model.response

import com.elnoro.phoenix.ema.services.api.commons.model.FacebookGraphShare
import com.squareup.moshi.Json

data class FacebookGraphResponse(
    @Json(name = "share")
    val share : FacebookGraphShare
)

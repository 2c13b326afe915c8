/*
 * Config section with an optional contact email and link set.
 */
package com.elnoro.phoenix.ema.services.api.config.model.response

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class About(
    @Json(name = "contact_email") val contactEmail: String? = null,
    val links: Links? = null
)

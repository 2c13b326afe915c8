/*
 * Market time zone abbreviation and offset, nullable; JSON keys equal property names.
 */
package com.elnoro.phoenix.ema.services.api.config.model.response

import androidx.annotation.Keep

@Keep
data class MarketTimezone(
    val abbreviation: String? = null,
    val offset: Int? = null
)

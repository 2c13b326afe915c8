/*
 * Wraps an optional Accuweather section, which is null when the JSON omits it.
 */
package com.elnoro.phoenix.ema.services.api.config.model.response

import androidx.annotation.Keep

@Keep
data class Weather(
    val accuweather: Accuweather? = null
)

/*
 * Analytics config wrapping one optional omniture section.
 */
package com.elnoro.phoenix.ema.services.api.config.model.response

import androidx.annotation.Keep

@Keep
data class Analytics(
    val omniture: Omniture? = null
)

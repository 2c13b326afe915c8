/*
 * Holds three optional link strings; with no @Json names, JSON keys match property names exactly.
 */
package com.elnoro.phoenix.ema.services.api.config.model.response.subscriptions

import androidx.annotation.Keep

@Keep
data class SwGLinksConfig(
    val main: String? = null,
    val paywall: String? = null,
    val lostEntitlements: String? = null
)

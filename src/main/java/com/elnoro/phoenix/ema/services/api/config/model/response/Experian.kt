/*
 * Experian config settings: app and site names, application, customer and sender profile IDs, plus
 * enabled and sandbox flags; every field is nullable and defaults to null.
 */
package com.elnoro.phoenix.ema.services.api.config.model.response

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class Experian(
    @Json(name = "app_name") val appName: String? = null,
    @Json(name = "application_id") val applicationId: String? = null,
    @Json(name = "customer_id") val customerId: Int? = null,
    val enabled: Boolean? = null,
    @Json(name = "is_sandbox") val isSandbox: Boolean? = null,
    @Json(name = "sender_profile_id") val senderProfileId: String? = null,
    @Json(name = "site_name") val siteName: String? = null
)

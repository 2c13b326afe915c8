/*
 * Holds one entitlement as read from JSON, with every field nullable so that absent keys stay
 * null.
 */
package com.elnoro.phoenix.ema.services.api.mpp.model.response

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class EntitlementResponse(
    @Json(name = "name") val name: String?,
    @Json(name = "identifier") val identifier: String?,
    @Json(name = "startDate") val startDate: String?,
    @Json(name = "endDate") val endDate: String?
)

/*
 * Wraps the JSON "entitlements" array, exposed in Kotlin as the entitlementsResponse property.
 */
package com.elnoro.phoenix.ema.services.api.mpp.model.response

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class RetrieveEntitlementsResponse(
    @Json(name = "entitlements")
    val entitlementsResponse: List<EntitlementResponse>
)

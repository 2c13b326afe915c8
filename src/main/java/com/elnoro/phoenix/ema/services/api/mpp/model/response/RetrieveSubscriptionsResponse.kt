/*
 * Wraps the "subscriptions" array; the list is nullable, so callers must handle null.
 */
package com.elnoro.phoenix.ema.services.api.mpp.model.response

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class RetrieveSubscriptionsResponse(
    @Json(name = "subscriptions")
    val subscriptionsResponse: List<SubscriptionResponse>?
)

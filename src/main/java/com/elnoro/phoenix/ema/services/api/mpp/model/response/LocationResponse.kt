package com.elnoro.phoenix.ema.services.api.mpp.model.response

import androidx.annotation.Keep

/**
 * Sealed so the when in LocationResponseAdapter.toJson stays exhaustive without an else branch.
 */
@Keep
sealed class LocationResponse {
    object StopLocation : LocationResponse()
    object SubscriberOnlyLocation : LocationResponse()
}

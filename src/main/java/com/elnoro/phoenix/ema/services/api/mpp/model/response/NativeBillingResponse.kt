/*
 * Holds the session token from a native billing reply, which is null when absent.
 */
package com.elnoro.phoenix.ema.services.api.mpp.model.response

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class NativeBillingResponse (
    @Json(name = "sessionToken")
    val sessionToken: String? = null
)

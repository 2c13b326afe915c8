/*
 * Maps the JSON key reset_password onto the nullable resetPassword property.
 */
package com.elnoro.phoenix.ema.services.api.mpp.model.response

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class CustomParameters(
    @Json(name = "reset_password")
    val resetPassword: String?,
)

/*
 * Holds a status and reason pair, both null by default, and is Serializable.
 */
package com.elnoro.phoenix.ema.services.api.mpp.model.response

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class ResultResponse(
    val status: String? = null,
    val reason: String? = null
): Serializable

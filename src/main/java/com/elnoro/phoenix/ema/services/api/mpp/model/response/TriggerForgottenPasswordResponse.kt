/*
 * Forgotten-password result with an optional code and body, each null by default.
 */
package com.elnoro.phoenix.ema.services.api.mpp.model.response

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class TriggerForgottenPasswordResponse(
    val code: Int? = null,
    val body: String? = null
) : Serializable

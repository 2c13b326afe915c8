/*
 * Body for the forgotten-password request, holding the email address.
 */
package com.elnoro.phoenix.ema.services.api.mpp.model.request

import androidx.annotation.Keep

@Keep
data class TriggerForgottenPasswordRequest(
    val emailAddress: String? = null
)

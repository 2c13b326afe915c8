/*
 * Holds a session token and a resource reference, both null when absent.
 */
package com.elnoro.phoenix.ema.services.api.mpp.model.response

import androidx.annotation.Keep

@Keep
data class AuthenticateResponse(
    val resourceReference: String? = null,
    val sessionToken: String? = null,
)

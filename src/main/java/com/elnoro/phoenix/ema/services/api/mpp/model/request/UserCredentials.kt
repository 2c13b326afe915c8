/*
 * Body for authenticateWithEmailAndPassword, holding email and password.
 */
package com.elnoro.phoenix.ema.services.api.mpp.model.request

import androidx.annotation.Keep

@Keep
data class UserCredentials(
    val email: String? = null,
    val password: String? = null
)

/*
 * User's first name, last name and email, each of which may be null.
 */
package com.elnoro.phoenix.ema.services.api.signin.model.response

import androidx.annotation.Keep

@Keep
data class MppUser(
    val firstName: String?,
    val lastName: String?,
    val emailAddress: String?
)

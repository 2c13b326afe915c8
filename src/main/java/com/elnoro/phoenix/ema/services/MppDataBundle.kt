/*
 * Session data for a sign-in with email and password.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.domain.signin.User

data class MppDataBundle(override val user: User, val email: String, val password: String) : DataBundle(user)

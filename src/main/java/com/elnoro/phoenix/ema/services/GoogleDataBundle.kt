/*
 * Session data for a Google sign-in, holding only the user.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.domain.signin.User

data class GoogleDataBundle(override val user: User) : DataBundle(user)

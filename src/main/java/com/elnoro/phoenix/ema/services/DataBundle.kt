/*
 * Sealed base for session data; every subtype carries the signed-in user.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.domain.signin.User

sealed class DataBundle(open val user: User)

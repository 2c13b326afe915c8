/*
 * Pairs a signed-in user with a Facebook access token for session storage.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.domain.signin.User

data class FacebookDataBundle(override val user: User, val accessToken: String) : DataBundle(user)

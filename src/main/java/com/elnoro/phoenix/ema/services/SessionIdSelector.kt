package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.domain.signin.User

/**
 * Provides the sessionId from the supplied user
 */
object SessionIdSelector : Function1<User, String> {
    /**
     * Returns the session id exactly as stored on the user, unchanged.
     */
    override fun invoke(user: User) = user.sessionId
}

package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.exception.mpp.MppException
import io.reactivex.Flowable

/**
 * Fails the auth (sign-in) request with NoConfigException when there is no config
 */
object AuthNoConfigProvider : Function0<Flowable<User>> {
    /**
     * Returned as a Flowable error, so callers handle a missing config through onError instead of
     * a thrown exception.
     */
    override fun invoke(): Flowable<User> = Flowable.error(MppException.NoConfigException())
}

/*
 * Remaps a failed sign-in stream for onErrorResumeNext, and every branch ends in an error Flowable
 * of User.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.exception.api.ApiException
import com.elnoro.phoenix.ema.exception.mpp.MppException
import io.reactivex.Flowable
import io.reactivex.functions.Function
import org.reactivestreams.Publisher

/**
 * Maps an HTTP 400 during authentication to AuthenticateWithEmailAndPasswordException; other errors pass through.
 */
object AuthErrorMapper : Function<Throwable, Publisher<out User>> {
    /**
     * The code is compared as the string "400", and any other code or exception type is re-emitted
     * as it is.
     */
    override fun apply(error: Throwable): Publisher<out User> = when (error) {
        is ApiException.HttpException -> when (error.code) {
            "400" -> Flowable.error(MppException.AuthenticateWithEmailAndPasswordException())
            else -> Flowable.error(error)
        }
        else -> Flowable.error(error)
    }
}

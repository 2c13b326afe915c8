/*
 * Forgotten-password stream for the no-config case; it emits nothing and fails at once with a new
 * NoConfigException.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.domain.mpp.TriggerForgottenPassword
import com.elnoro.phoenix.ema.exception.mpp.MppException
import io.reactivex.Flowable

object ForgottenPasswordNoConfigError : () -> Flowable<TriggerForgottenPassword> {
    override fun invoke() =
        Flowable.error<TriggerForgottenPassword>(MppException.NoConfigException())
}

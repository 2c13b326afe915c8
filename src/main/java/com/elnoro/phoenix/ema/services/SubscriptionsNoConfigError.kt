/*
 * Subscriptions stream for the no-config case: it emits nothing and fails at once with a new
 * NoConfigException.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.domain.mpp.Subscriptions
import com.elnoro.phoenix.ema.exception.mpp.MppException
import io.reactivex.Flowable

object SubscriptionsNoConfigError : () -> Flowable<Subscriptions> {
        override fun invoke() =
            Flowable.error<Subscriptions>(MppException.NoConfigException())
    }

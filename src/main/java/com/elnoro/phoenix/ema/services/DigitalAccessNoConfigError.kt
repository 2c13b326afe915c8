/*
 * Builds the entitlements stream used when no config is present: it emits nothing and fails at
 * once with a new NoConfigException.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.Either
import com.elnoro.phoenix.ema.domain.mpp.Entitlement
import com.elnoro.phoenix.ema.domain.mpp.Subscription
import com.elnoro.phoenix.ema.exception.mpp.MppException
import io.reactivex.Flowable

object DigitalAccessNoConfigError : () -> Flowable<Either<List<Subscription>, List<Entitlement>>> {
        override fun invoke() =
            Flowable.error<Either<List<Subscription>, List<Entitlement>>>(
                MppException.NoConfigException()
            )
    }

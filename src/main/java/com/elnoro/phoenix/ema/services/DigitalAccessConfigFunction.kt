/*
 * Holds the service, access token and account reference that ConfigToDigitalAccess reads, and
 * picks which stream to return for an optional config.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.Either
import arrow.core.Option
import arrow.core.getOrElse
import com.elnoro.phoenix.ema.domain.config.subscriptions.MppApiConfig2
import com.elnoro.phoenix.ema.domain.mpp.Entitlement
import com.elnoro.phoenix.ema.domain.mpp.Subscription
import io.reactivex.Flowable
import io.reactivex.functions.Function

class DigitalAccessConfigFunction (
    val service: MppService,
    val accessToken: String,
    val accountReference: String
): Function<Option<MppApiConfig2>, Flowable<Either<List<Subscription>, List<Entitlement>>>> {
    /**
     * An empty Option yields a stream that fails with NoConfigException, and no request is made.
     */
    override fun apply(
        it: Option<MppApiConfig2>
    ) = it.map(ConfigToDigitalAccess(this)).getOrElse(DigitalAccessNoConfigError)
}

/*
 * Holds the service, access token and account reference read by ConfigToSubscriptions; a present
 * config yields the request stream, an empty one a stream failing with NoConfigException.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.Option
import arrow.core.getOrElse
import com.elnoro.phoenix.ema.domain.config.subscriptions.MppApiConfig2
import com.elnoro.phoenix.ema.domain.mpp.Subscriptions
import io.reactivex.Flowable
import io.reactivex.functions.Function

class SubscriptionsConfigFunction (
    val service: MppService,
    val accessToken: String,
    val accountReference: String
): Function<Option<MppApiConfig2>, Flowable<Subscriptions>>{
    override fun apply(
        it: Option<MppApiConfig2>
    ) = it.map(ConfigToSubscriptions(this)).getOrElse(SubscriptionsNoConfigError)
}

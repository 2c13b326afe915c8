/*
 * Requests one account's subscriptions from the account endpoint in the config, using the outer
 * SubscriptionsConfigFunction's access token and account reference, and maps the response with
 * SubscriptionsMapper. Errors are not caught here and pass straight to the subscriber.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.getOrElse
import com.elnoro.phoenix.ema.domain.config.subscriptions.MppApiConfig2
import com.elnoro.phoenix.ema.domain.mpp.Subscriptions
import io.reactivex.Flowable

//app api config gives the endpoint to which the request is sent
//converts:MppApiConfig2
//to:Flowable of Subscriptions
class ConfigToSubscriptions(
    private val outer: SubscriptionsConfigFunction
) : (MppApiConfig2) -> Flowable<Subscriptions> {
    /**
     * Uses the same argument order as the entitlements request; absent optional values become null
     * and a missing account URL becomes an empty string.
     */
    override fun invoke(
        mppApiConfig: MppApiConfig2
    ) = outer.service.mppApiRepository
        .retrieveSubscriptions(
            mppApiConfig.tokenId.orNull(),
            outer.accessToken,
            mppApiConfig.origin.orNull(),
            mppApiConfig.version.orNull(),
            mppApiConfig.mppEndpointUrls.account
                .getOrElse (SubscriptionsEmptyString),
            outer.accountReference
        )
        .map(SubscriptionsMapper(outer.service))
}

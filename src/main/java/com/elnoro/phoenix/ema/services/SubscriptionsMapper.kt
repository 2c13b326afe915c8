/*
 * Maps a subscriptions response to Subscriptions by calling toRetrievedSubscriptions with the
 * service in scope through service.run.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.domain.mpp.Subscriptions
import com.elnoro.phoenix.ema.services.api.mpp.model.response.RetrieveSubscriptionsResponse
import io.reactivex.functions.Function

class SubscriptionsMapper(
    private val service: MppService
) : Function<RetrieveSubscriptionsResponse, Subscriptions> {
    override fun apply(
        retrieveSubscriptionsResponse: RetrieveSubscriptionsResponse
    ) = service.run { retrieveSubscriptionsResponse.toRetrievedSubscriptions() }
}

/*
 * Converts an entitlements response by calling toEntitlements with the service as receiver scope,
 * and always wraps the list in Right so it matches the Left subscriptions fallback.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.Either
import com.elnoro.phoenix.ema.domain.mpp.Entitlement
import com.elnoro.phoenix.ema.domain.mpp.Subscription
import com.elnoro.phoenix.ema.services.api.mpp.model.response.RetrieveEntitlementsResponse
import io.reactivex.functions.Function

class EntitlementsMapper(
    private val service: MppService
) : Function<RetrieveEntitlementsResponse, Either<List<Subscription>, List<Entitlement>>> {
    override fun apply(
        retrieveEntitlementsResponse: RetrieveEntitlementsResponse
    ) = Either.right(service.run { retrieveEntitlementsResponse.toEntitlements() })
}

/*
 * Turns an MPP API config into an entitlements request for one account, using the access token and
 * account reference held by the outer DigitalAccessConfigFunction. A successful response becomes a
 * Right of entitlements. If the request fails, the logger switches to a fallback subscriptions
 * stream. If that also fails, the recovery step either passes a ForbiddenAccessException on or
 * emits an empty Left.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.Either
import arrow.core.getOrElse
import com.elnoro.phoenix.ema.domain.config.subscriptions.MppApiConfig2
import com.elnoro.phoenix.ema.domain.mpp.Entitlement
import com.elnoro.phoenix.ema.domain.mpp.Subscription
import io.reactivex.Flowable

//converts:MppApiConfig2
//to:Flowable of entitlements
class ConfigToDigitalAccess(
    private val outer: DigitalAccessConfigFunction
): (MppApiConfig2) -> Flowable<Either<List<Subscription>, List<Entitlement>>> {
    /**
     * Absent token, origin and version are passed as null, and a missing account URL becomes an
     * empty string. The two onErrorResumeNext stages run in order, so recovery only sees errors
     * raised by the logger or its fallback stream.
     */
    override fun invoke(
        mppApiConfig: MppApiConfig2
    ) = outer.service.mppApiRepository
        .retrieveEntitlements(
            mppApiConfig.tokenId.orNull(),
            outer.accessToken,
            mppApiConfig.origin.orNull(),
            mppApiConfig.version.orNull(),
            mppApiConfig.mppEndpointUrls.account
                .getOrElse (DigitalAccessEmptyString),
            outer.accountReference
        )
        .map(EntitlementsMapper(outer.service))
        .onErrorResumeNext(
            EntitlementsErrorLogger(
                outer.service,
                outer.accessToken,
                outer.accountReference
            )
        )
        .onErrorResumeNext(
            EntitlementsErrorRecovery(outer.service)
        )
}

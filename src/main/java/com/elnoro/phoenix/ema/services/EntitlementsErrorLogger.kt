/*
 * Handles a failed entitlements request. It first logs the failure together with the account
 * reference and the error message. It then switches to the service's
 * subscriptions-as-digital-access stream for the same token and account.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.Either
import com.elnoro.phoenix.ema.domain.mpp.Entitlement
import com.elnoro.phoenix.ema.domain.mpp.Subscription
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService.SubscriptionKeys.ERROR
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService.SubscriptionKeys.EVENT
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService.SubscriptionKeys.OBJECT
import com.elnoro.phoenix.ema.util.common.getLogTag
import io.reactivex.Flowable
import io.reactivex.functions.Function
import org.reactivestreams.Publisher

class EntitlementsErrorLogger(
    private val service: MppService,
    private val accessToken: String,
    private val accountReference: String
): Function<Throwable, Publisher<Either<List<Subscription>, List<Entitlement>>>> {
    override fun apply(
        error: Throwable
    ): Flowable<Either<List<Subscription>, List<Entitlement>>> {
        // error.message may be null; calling toString on it gives the text "null" rather than
        // throwing.
        LogEntriesService.instance.logEvent(
            service.getLogTag(),
            EVENT to "No entitlements found",
            OBJECT to "accountReference: "+accountReference,
            ERROR to error.message.toString())
        // Errors from this fallback stream are not handled here; in ConfigToDigitalAccess they go
        // on to EntitlementsErrorRecovery.
        return service.getSubscriptionsAsDigitalAccess(
            accessToken, accountReference)
    }
}

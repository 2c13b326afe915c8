/*
 * Final error stage of the entitlements stream: a ForbiddenAccessException is passed on as an
 * error, while any other error is logged with its stack trace and replaced by an empty result.
 */
package com.elnoro.phoenix.ema.services

import android.util.Log
import arrow.core.Either
import com.elnoro.phoenix.ema.domain.mpp.Entitlement
import com.elnoro.phoenix.ema.domain.mpp.Subscription
import com.elnoro.phoenix.ema.exception.mpp.MppException
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.util.common.getLogTag
import io.reactivex.Flowable
import io.reactivex.functions.Function
import org.reactivestreams.Publisher

class EntitlementsErrorRecovery(
    private val service: MppService
): Function<Throwable, Publisher<Either<List<Subscription>, List<Entitlement>>>> {
    override fun apply(
        error: Throwable
    ): Publisher<Either<List<Subscription>, List<Entitlement>>> =
        if (error is MppException.ForbiddenAccessException) Flowable.error(error)
        else {
            LogEntriesService.instance
                .logError(
                    service.getLogTag(),
                    "Error on view.",
                    "error to retrieve account Subscriptions ${Log.getStackTraceString(error)}"
                )
            // Emitting one empty Left and completing means subscribers get an empty subscriptions
            // result instead of an error.
            Flowable.just(Either.left(listOf()))
        }
}

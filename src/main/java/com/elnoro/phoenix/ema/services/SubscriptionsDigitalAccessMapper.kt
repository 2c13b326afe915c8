/*
 * Converts subscription data into the digital-access Either, always on the subscription (Left)
 * side.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.Either
import arrow.core.Left
import com.elnoro.phoenix.ema.domain.mpp.Entitlement
import com.elnoro.phoenix.ema.domain.mpp.Subscription
import com.elnoro.phoenix.ema.domain.mpp.Subscriptions
import io.reactivex.functions.Function

/**
 * Provides a mapping from Subscription data to Digital Access.
 */
object SubscriptionsDigitalAccessMapper : Function<Subscriptions, Either<List<Subscription>, List<Entitlement>>> {
    /**
     * An absent subscriptions value becomes an empty list, so a user with none still gets
     * Left(emptyList) and never a Right of entitlements.
     */
    override fun apply(subscriptions: Subscriptions): Either<List<Subscription>, List<Entitlement>> = subscriptions.subscriptions
            .fold(
                    { Left(SubscriptionsEmptyProvider()) },
                    { Left(it) })
}

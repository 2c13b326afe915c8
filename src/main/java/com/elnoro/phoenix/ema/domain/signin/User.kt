/*
 * Models a signed-in user whose digital access is either a list of subscriptions (Left) or a list
 * of entitlements (Right). The expiration and name getters pick the same item: for subscriptions,
 * the first one whose recurring payment status is Active; for entitlements, the first in the list.
 * hasActiveSubscription needs a name to be present, then checks whether the expiry is in the
 * future.
 */
package com.elnoro.phoenix.ema.domain.signin

import arrow.core.Either
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.extensions.list.foldable.firstOption
import arrow.core.getOrElse
import arrow.core.toOption
import com.elnoro.phoenix.ema.domain.mpp.Active
import com.elnoro.phoenix.ema.domain.mpp.Entitlement
import com.elnoro.phoenix.ema.domain.mpp.Subscription
import com.elnoro.phoenix.ema.util.common.TimeUtils
import com.elnoro.phoenix.ema.util.common.toTitleCase

/**
 * digitalAccess defaults to an empty Right list, so both getters yield None and
 * hasActiveSubscription returns false.
 */
data class User(
    val sessionId: String,
    val firstName: Option<String>,
    val lastName: Option<String>,
    val emailAddress: Option<String>,
    val accountReference: String,
    val digitalAccess: Either<List<Subscription>, List<Entitlement>> = Either.right(listOf())
) {
    /**
     * Currently works on the assumption that the first entitlement in the list is the "active" one
     */
    val digitalAccessExpiration: Option<String>
        get() = when (digitalAccess) {
            is Either.Left -> digitalAccess.a
                .find { subscription ->
                    subscription.accountSubscriptionInfo.flatMap {
                        // A subscription without accountSubscriptionInfo or recurringPaymentInfo
                        // counts as not active, through getOrElse false.
                        it.recurringPaymentInfo.map { paymentInfo -> paymentInfo.statusInfo is Active }
                    }.getOrElse { false }
                }.toOption()
                .flatMap { it.accountSubscriptionInfo.flatMap { info -> info.expiryDate } }
            is Either.Right -> digitalAccess.b.firstOption()
                .map { it.endDate }
        }

    /**
     * Uses the same selection as digitalAccessExpiration, so the name and expiry describe the
     * same subscription or entitlement.
     */
    val digitalAccessName: Option<String>
        get() = when (digitalAccess) {
            is Either.Left -> digitalAccess.a
                .find { subscription ->
                    subscription.accountSubscriptionInfo.flatMap {
                        // The name comes from defaultSubscriptionInfo, while the expiry comes from
                        // accountSubscriptionInfo, so one can be Some while the other is None.
                        it.recurringPaymentInfo.map { paymentInfo -> paymentInfo.statusInfo is Active }
                    }.getOrElse { false }
                }.toOption()
                .flatMap { it.defaultSubscriptionInfo.flatMap { info -> info.subscriptionTitle } }
            is Either.Right -> digitalAccess.b.firstOption()
                .map { it.name }
        }

    /**
     * Missing parts become empty strings, so firstName "ann" with no lastName gives "ann " before
     * title-casing.
     */
    val fullName: String
        get() = "${firstName.getOrElse { "" }} ${lastName.getOrElse { "" }}".toTitleCase()

    fun hasActiveSubscription(): Boolean {
        // If a name exists but no expiry does, an empty string is passed, and the result depends
        // on how TimeUtils parses it.
        return when (digitalAccessName) {
            is Some -> TimeUtils.isDateInTheFuture(digitalAccessExpiration.getOrElse { "" }, "yyyy-MM-dd'T'HH:mm:ss")
            is None -> false
        }
    }
}

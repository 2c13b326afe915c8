/*
 * Attaches a loaded digital-access result to a user captured at construction, as a map step after
 * the access lookup.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.Either
import arrow.core.Option
import arrow.core.some
import com.elnoro.phoenix.ema.domain.mpp.Entitlement
import com.elnoro.phoenix.ema.domain.mpp.Subscription
import com.elnoro.phoenix.ema.domain.signin.User
import io.reactivex.functions.Function

/**
 * Provides a mapping from the digital access information to a user
 */
class DigitalAccessUserMapper(private val user: User) : Function<Either<List<Subscription>, List<Entitlement>>, Option<User>> {
    /**
     * The result is always Some, because copy replaces only digitalAccess and keeps every other
     * field of the captured user.
     */
    override fun apply(access: Either<List<Subscription>, List<Entitlement>>): Option<User> = user.copy(
            digitalAccess = access
    ).some()
}

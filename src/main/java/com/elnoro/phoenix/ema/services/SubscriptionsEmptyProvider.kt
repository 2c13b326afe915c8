package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.domain.mpp.Subscription

/**
 * Provides an empty list - used when there is no digital access for user
 */
object SubscriptionsEmptyProvider : Function0<List<Subscription>> {
    /**
     * An empty list means no digital access rather than an error.
     */
    override fun invoke(): List<Subscription> = emptyList()
}

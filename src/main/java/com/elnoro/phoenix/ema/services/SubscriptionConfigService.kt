/*
 * Supplies the subscription config and the subscription token, each wrapped in Option because
 * either may be missing.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.Option

import com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionConfig

import io.reactivex.Flowable

interface SubscriptionConfigService {
    fun getSubscriptionConfig(): Flowable<Option<SubscriptionConfig>>

    fun getSubscriptionToken(): Flowable<Option<String>>

}

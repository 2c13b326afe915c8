package com.elnoro.phoenix.ema.services

import arrow.core.Option

import com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionConfig

import io.reactivex.f_2

/**
 * Both results are Options, so a missing config or token is not an error.
 */
interface SubscriptionConfigService {
    fun getSubscriptionConfig(): f_2<Option<SubscriptionConfig>>

    fun getSubscriptionToken(): f_2<Option<String>>

}

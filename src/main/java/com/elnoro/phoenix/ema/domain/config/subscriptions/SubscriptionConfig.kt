package com.elnoro.phoenix.ema.domain.config.subscriptions

import arrow.core.None
import arrow.core.Option

/**
 * The subscription part of the server config; a missing value is None, the refresh interval
 * defaults to 30 minutes.
 */
data class SubscriptionConfig(
    val active: Option<Boolean> = None,
    val melvilleApiBaseUrl: Option<String> = None,
    val googleServerClientId: Option<String> = None,
    val enabledComboPrintSubscriber: Option<Boolean> = None,
    val customerServiceEmail: Option<String> = None,
    val sessionIdRefreshIntervalMinutes: Long = 30,
    val marketName: Option<String> = None,
    val marketUrl: Option<String> = None,
    val products: Option<List<Product>> = None
)

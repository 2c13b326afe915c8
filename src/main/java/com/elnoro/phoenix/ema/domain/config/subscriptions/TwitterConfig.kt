package com.elnoro.phoenix.ema.domain.config.subscriptions

import arrow.core.Option

/**
 * The consumer information needed for the Twitter sign-in flow.
 */
data class TwitterConfig(
    val callback: Option<String>,
    val consumerKey: Option<String>,
    val consumerSecret: Option<String>
)

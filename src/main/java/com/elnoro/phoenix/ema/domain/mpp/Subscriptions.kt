/*
 * Wraps an optional list of subscriptions; None is distinct from Some holding an empty list.
 */
package com.elnoro.phoenix.ema.domain.mpp

import arrow.core.None
import arrow.core.Option

data class Subscriptions(
    val subscriptions: Option<List<Subscription>> = None
)

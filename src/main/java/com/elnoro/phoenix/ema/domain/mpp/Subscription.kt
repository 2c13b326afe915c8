/*
 * Holds optional account-level and default subscription info, either of which may be None on its
 * own.
 */
package com.elnoro.phoenix.ema.domain.mpp

import arrow.core.None
import arrow.core.Option

data class Subscription(
    val accountSubscriptionInfo: Option<AccountSubscriptionInfo> = None,
    val defaultSubscriptionInfo: Option<DefaultSubscriptionInfo> = None
)

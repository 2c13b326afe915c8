/*
 * Summarises one subscription by optional id, status, title, group and license level, all strings
 * defaulting to None.
 */
package com.elnoro.phoenix.ema.domain.mpp

import arrow.core.None
import arrow.core.Option

data class DefaultSubscriptionInfo(
    val subscriptionId: Option<String> = None,
    val subscriptionStatus: Option<String> = None,
    val subscriptionTitle: Option<String> = None,
    val subscriptionGroup: Option<String> = None,
    val licenseLevel: Option<String> = None
)

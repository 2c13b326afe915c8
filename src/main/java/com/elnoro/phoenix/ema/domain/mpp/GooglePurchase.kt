/*
 * Holds one purchase record with every field wrapped in Option, so an absent value is None rather
 * than null.
 */
package com.elnoro.phoenix.ema.domain.mpp

import arrow.core.None
import arrow.core.Option

data class GooglePurchase(
    val orderId: Option<String> = None,
    val packageName: Option<String> = None,
    val sku: Option<String> = None,
    val purchaseTime: Option<Long> = None,
    val purchaseToken: Option<String> = None,
    val isAutoRenewing: Option<Boolean> = None
)

/*
 * Carries account subscription details as optional values, with billing points and expiry kept as
 * strings and recurring payment nested.
 */
package com.elnoro.phoenix.ema.domain.mpp

import arrow.core.None
import arrow.core.Option

data class AccountSubscriptionInfo(
    val expiryDate: Option<String> = None,
    val firstNonDiscountedBillingPointUtc: Option<String> = None,
    val lastDiscountedBillingPointUtc: Option<String> = None,
    val paymentMethod: Option<String> = None,
    val recurringPaymentInfo: Option<RecurringPaymentInfo> = None
)

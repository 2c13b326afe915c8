/*
 * Carries optional account subscription details; every field defaults to null, so absent values
 * simply stay null.
 */
package com.elnoro.phoenix.ema.services.api.mpp.model.response

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Java serialization also requires the nested RecurringPaymentInfoResponse to be serializable.
 */
@Keep
data class AccountSubscriptionInfoResponse(
    val expiryDate: String? = null,
    val firstNonDiscountedBillingPointUtc: String? = null,
    val lastDiscountedBillingPointUtc: String? = null,
    val paymentMethod: String? = null,
    val recurringPaymentInfo: RecurringPaymentInfoResponse? = null
): Serializable

/*
 * Holds the recurring payment status and next payment date, both nullable, and is Serializable.
 */
package com.elnoro.phoenix.ema.services.api.mpp.model.response

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class RecurringPaymentInfoResponse(
    val statusInfo: StatusInfoResponse? = null,
    val nextPaymentDate: String? = null
): Serializable

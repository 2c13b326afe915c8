/*
 * Pairs a payment status with the next payment date; neither field is an Option, so both always
 * hold a value.
 */
package com.elnoro.phoenix.ema.domain.mpp

data class RecurringPaymentInfo(
    val statusInfo: StatusInfo = Other(""),
    val nextPaymentDate: String = ""
)

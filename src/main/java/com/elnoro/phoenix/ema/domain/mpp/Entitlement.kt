/*
 * An entitlement; all four fields, including dates, are required strings.
 */
package com.elnoro.phoenix.ema.domain.mpp

data class Entitlement(
    val name: String,
    val identifier: String,
    val startDate: String,
    val endDate: String
)

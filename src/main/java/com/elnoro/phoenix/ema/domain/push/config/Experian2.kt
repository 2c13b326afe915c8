/*
 * The Experian push settings, used only when every field has a value.
 */
package com.elnoro.phoenix.ema.domain.push.config

data class Experian2(
    val appName: String,
    val applicationId: String,
    val customerId: Int,
    val enabled: Boolean,
    val isSandbox: Boolean,
    val senderProfileId: String,
    val siteName: String
)

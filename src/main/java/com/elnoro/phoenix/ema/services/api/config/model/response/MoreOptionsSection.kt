/*
 * Models one config-response section entry; each field defaults to null when missing.
 */
package com.elnoro.phoenix.ema.services.api.config.model.response

import androidx.annotation.Keep

@Keep
data class MoreOptionsSection(
    val enabled: Boolean? = null,
    val isFirst: Boolean? = null,
    val name: String? = null
)

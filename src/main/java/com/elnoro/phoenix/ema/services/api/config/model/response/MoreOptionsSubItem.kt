/*
 * Models one sub-item with name, type and url, each null when absent.
 */
package com.elnoro.phoenix.ema.services.api.config.model.response

import androidx.annotation.Keep

@Keep
data class MoreOptionsSubItem(
    val name: String? = null,
    val type: String? = null,
    val url: String? = null
)

/*
 * A serializable quote holding nullable id, text and author strings.
 */
package com.elnoro.phoenix.ema.services.api.commons.model

import java.io.Serializable

data class HighlineQuotes(
    val id: String?,
    val text: String?,
    val author: String?
) : Serializable

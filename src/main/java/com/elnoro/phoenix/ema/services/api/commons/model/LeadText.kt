/*
 * Wraps a single lead text string, which may be null.
 */
package com.elnoro.phoenix.ema.services.api.commons.model

import java.io.Serializable

data class LeadText(
    val text: String?
) : Serializable

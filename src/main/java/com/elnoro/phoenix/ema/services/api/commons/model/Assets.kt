/*
 * Groups nullable lead, inline and related LeadItem lists into one serializable value.
 */
package com.elnoro.phoenix.ema.services.api.commons.model

import java.io.Serializable

data class Assets(
    val lead: List<LeadItem>?,
    val inline: List<LeadItem>?,
    val related: List<LeadItem>?
) : Serializable

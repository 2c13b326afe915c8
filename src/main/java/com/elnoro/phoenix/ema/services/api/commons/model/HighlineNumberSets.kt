/*
 * Pairs a nullable id with a required list named set, serializable together.
 */
package com.elnoro.phoenix.ema.services.api.commons.model

import java.io.Serializable

data class HighlineNumberSets(
    val id: String?,
    val set: List<Set>
) : Serializable

/*
 * Serializable pair of a nullable value and its description.
 */
package com.elnoro.phoenix.ema.services.api.commons.model

import java.io.Serializable

data class Set(
    val value: String?,
    val desc: String?
) : Serializable

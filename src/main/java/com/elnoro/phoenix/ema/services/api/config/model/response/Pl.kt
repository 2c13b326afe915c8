/*
 * Holds section and story strings, both null when absent; it is Serializable.
 */
package com.elnoro.phoenix.ema.services.api.config.model.response

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class Pl(
    val section: String? = null,
    val story: String? = null
) : Serializable

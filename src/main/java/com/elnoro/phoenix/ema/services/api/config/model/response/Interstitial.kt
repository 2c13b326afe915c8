/*
 * Interstitial config wrapping optional thresholds; implements Java Serializable, unlike its
 * sibling models.
 */
package com.elnoro.phoenix.ema.services.api.config.model.response

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class Interstitial(
    val thresholds: Thresholds? = null
) : Serializable

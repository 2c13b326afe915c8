/*
 * Carries the decoded access meter count, which is null when no usable count was found.
 */
package com.elnoro.phoenix.ema.services.api.mpp.model.response

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class MeterCountsResponse(
    val accessMeter: Int? = null,
): Serializable

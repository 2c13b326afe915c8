/*
 * Optional status id and description, null by default, and Java Serializable.
 */
package com.elnoro.phoenix.ema.services.api.mpp.model.response

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class StatusInfoResponse(
    val statusId: Int? = null,
    val statusDescription: String? = null
) : Serializable

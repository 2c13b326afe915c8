/*
 * Holds a subscription's id, status, title, group and license level, each a nullable string
 * defaulting to null; Serializable allows Java serialization.
 */
package com.elnoro.phoenix.ema.services.api.mpp.model.response

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class DefaultSubscriptionInfoResponse(
    val subscriptionId: String? = null,
    val subscriptionStatus: String? = null,
    val subscriptionTitle: String? = null,
    val subscriptionGroup: String? = null,
    val licenseLevel: String? = null,
): Serializable

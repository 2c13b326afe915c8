/*
 * Pairs account-specific and default subscription info, each null when its JSON key is absent.
 */
package com.elnoro.phoenix.ema.services.api.mpp.model.response

import androidx.annotation.Keep
import com.squareup.moshi.Json
import java.io.Serializable

/**
 * Serializing this needs both nested info types to be serializable.
 */
@Keep
data class SubscriptionResponse(
    @Json(name = "accountSubscriptionInfo")
    val accountSubscriptionInfoResponse: AccountSubscriptionInfoResponse? = null,
    @Json(name = "defaultSubscriptionInfo")
    val defaultSubscriptionInfoResponse: DefaultSubscriptionInfoResponse? = null
) : Serializable

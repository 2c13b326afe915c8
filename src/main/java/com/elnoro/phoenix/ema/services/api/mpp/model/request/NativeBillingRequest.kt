/*
 * Body for validating a Google Play purchase against an account.
 */
package com.elnoro.phoenix.ema.services.api.mpp.model.request

import androidx.annotation.Keep

import com.squareup.moshi.Json

/**
 * Every field defaults to null; the subscription id goes out under the key
 * googlePlaySubscriptionID, with a capital ID.
 */
@Keep
data class NativeBillingRequest(
    @Json(name = "packageName")
    val packageName: String? = null,
    @Json(name = "googlePlaySubscriptionID")
    val googlePlaySubscriptionId: String? = null,
    @Json(name = "token")
    val token: String? = null,
    @Json(name = "redirectUrl")
    val redirectUrl: String? = null,
    @Json(name = "applicationIdentifier")
    val applicationIdentifier: String? = null
)

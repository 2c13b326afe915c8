/*
 * Describes the account-retrieval payload as a Moshi-readable class, with each property bound to
 * the JSON key named in its @Json annotation.
 */
package com.elnoro.phoenix.ema.services.api.mpp.model.response

import androidx.annotation.Keep
import com.squareup.moshi.Json

/**
 * Every property is non-null and has no default, so a missing or null key makes Moshi fail the
 * parse. The addresses list stays untyped and holds whatever JSON values arrive.
 */
@Keep
data class RetrieveAccountResponse(
    @Json(name = "accountId")
    val accountId: Int,
    @Json(name = "accountReference")
    val accountReference: String,
    @Json(name = "status")
    val status: String,
    @Json(name = "verified")
    val verified: Boolean,
    @Json(name = "email")
    val email: String,
    @Json(name = "clientUserId")
    val clientUserId: String,
    @Json(name = "salutation")
    val salutation: String,
    @Json(name = "firstName")
    val firstName: String,
    @Json(name = "lastName")
    val lastName: String,
    @Json(name = "dateOfBirth")
    val dateOfBirth: String,
    @Json(name = "gender")
    val gender: String,
    @Json(name = "addresses")
    val addresses: List<Any>,
    @Json(name = "customParameters")
    val customParameters: CustomParameters,
    @Json(name = "sessionToken")
    val sessionToken: String,
    @Json(name = "marketingAllowed")
    val marketingAllowed: Boolean
)

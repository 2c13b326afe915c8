/*
 * Holds one user account read from a JSON response; every @Json key equals its property name, so
 * JSON keys map directly onto fields.
 */
package com.elnoro.phoenix.ema.services.api.mpp.model.response

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class Account(
    @Json(name = "accountId") val accountId: Int,
    @Json(name = "addresses") val addresses: List<Any>,
    @Json(name = "clientUserId") val clientUserId: String,
    @Json(name = "dateOfBirth") val dateOfBirth: String,
    @Json(name = "email") val email: String,
    @Json(name = "firstName") val firstName: String,
    @Json(name = "gender") val gender: String,
    @Json(name = "lastName") val lastName: String,
    @Json(name = "resourceReference") val resourceReference: String,
    @Json(name = "salutation") val salutation: String,
    @Json(name = "status") val status: String,
)

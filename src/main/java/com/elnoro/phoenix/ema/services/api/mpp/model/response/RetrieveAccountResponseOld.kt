/*
 * Older account-retrieval payload: a nested Account object plus the session token, read by Moshi.
 */
package com.elnoro.phoenix.ema.services.api.mpp.model.response

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class RetrieveAccountResponseOld(
    @Json(name = "account")
    val account: Account,
    @Json(name = "sessionToken")
    val sessionToken: String
)

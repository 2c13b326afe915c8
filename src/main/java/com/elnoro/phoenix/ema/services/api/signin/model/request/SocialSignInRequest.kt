/*
 * Social sign-in request body in which Moshi writes the three token fields under hyphenated JSON
 * keys; only the two access tokens accept null.
 */
package com.elnoro.phoenix.ema.services.api.signin.model.request

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class SocialSignInRequest(
    val provider: String = "",
    val action: String = "",
    @Json(name = ("access-token")) val accessToken: String? = "",
    @Json(name = ("access-token-secret")) val accessTokenSecret: String? = "",
    @Json(name = ("id-token")) val idToken: String = ""
)

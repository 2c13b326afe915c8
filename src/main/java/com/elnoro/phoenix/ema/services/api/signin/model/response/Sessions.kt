/*
 * Session identifiers from a sign-in, which Moshi reads from capitalized MPP JSON keys;
 * mppAccountId defaults to -1 and mPPUser is a plain string.
 */
package com.elnoro.phoenix.ema.services.api.signin.model.response

import androidx.annotation.Keep
import com.squareup.moshi.Json

@Keep
data class Sessions(
    @Json(name = ("MPPSessionId")) val mppSessionId: String = "",
    @Json(name = ("MPPAccountId")) val mppAccountId: Long = -1,
    @Json(name = ("MPPUser")) val mPPUser: String = ""
)

/*
 * Data section of a sign-in reply, which holds the Sessions and defaults to a new Sessions.
 */
package com.elnoro.phoenix.ema.services.api.signin.model.response

import androidx.annotation.Keep

@Keep
data class Data(
    val sessions: Sessions = Sessions()
)

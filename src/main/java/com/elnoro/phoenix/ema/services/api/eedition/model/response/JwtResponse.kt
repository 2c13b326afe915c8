/*
 * Reply of retrieveJwtToken holding the token string, kept through shrinking.
 */
package com.elnoro.phoenix.ema.services.api.eedition.model.response

import androidx.annotation.Keep

@Keep
data class JwtResponse(val jwt: String)

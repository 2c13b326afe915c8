/*
 * Top-level sign-in reply with a status, a message and a Data payload; the companion constant is
 * one status value to compare against.
 */
package com.elnoro.phoenix.ema.services.api.signin.model.response

import androidx.annotation.Keep

@Keep
data class SocialResponse(
    val status: String = "",
    val message: String = "",
    val data: Data = Data()
){
    companion object{
        const val accountNotFoundStatus = "accountNotFound"
    }
}

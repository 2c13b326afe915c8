/*
 * Declares social account creation and sign-in, each taking a provider, its token, the service
 * base URL and a token secret, and emitting the service response.
 */
package com.elnoro.phoenix.ema.repository.signin

import com.elnoro.phoenix.ema.domain.signin.social.Provider
import com.elnoro.phoenix.ema.services.api.signin.model.response.SocialResponse

import io.reactivex.Flowable

interface SocialSignInRepository {

    fun createAccount(provider: Provider, token: String, baseUrl: String, tokenSecret: String)
            : Flowable<SocialResponse>

    fun signIn(provider: Provider, token: String, baseUrl: String, tokenSecret: String)
            : Flowable<SocialResponse>
}

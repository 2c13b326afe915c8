package com.elnoro.phoenix.ema.services

import arrow.core.Option

import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.domain.signin.social.Provider

import io.reactivex.f_2

/**
 * An empty Option in either result means no user came back.
 */
interface SocialLoginService {
    fun loginWithProvider(provider: Provider, token: String, secret: String): f_2<Option<User>>

    fun registerWithProvider(provider: Provider, token: String, email: String): f_2<Option<User>>
}

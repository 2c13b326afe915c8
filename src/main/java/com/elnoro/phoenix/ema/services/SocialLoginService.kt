/*
 * Signs users in or registers them through a social provider; an empty Option means no user came
 * back.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.Option

import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.domain.signin.social.Provider

import io.reactivex.Flowable

interface SocialLoginService {
    fun loginWithProvider(provider: Provider, token: String, secret: String): Flowable<Option<User>>

    fun registerWithProvider(provider: Provider, token: String, email: String): Flowable<Option<User>>
}

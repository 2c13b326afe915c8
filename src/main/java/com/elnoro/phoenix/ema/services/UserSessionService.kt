/*
 * Keeps the signed-in user: logs in and out, watches the user as a stream, stores session data and
 * refreshes or clears the session.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.None
import arrow.core.Option

import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.domain.signin.social.Provider

import io.reactivex.Flowable

interface UserSessionService {
    fun logInUser(user: User)

    fun observeUser(): Flowable<Option<User>>

    /**
     * With no provider given, the argument defaults to None.
     */
    fun logOutUser(provider: Option<Provider> = None)

    fun getSessionProvider(): Option<String>

    fun setSessionData(data: DataBundle)

    fun clearSession()

    fun refreshSession()

    fun isLoggedIn(): Boolean
}

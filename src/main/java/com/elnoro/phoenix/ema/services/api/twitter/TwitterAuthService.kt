package com.elnoro.phoenix.ema.services.api.twitter

import arrow.core.Option

import com.elnoro.phoenix.ema.domain.config.subscriptions.TwitterConfig

import io.reactivex.f_2

import okhttp3.d0

/**
 * Twitter OAuth steps: first a temporary token, then an access token for that temporary token.
 */
interface TwitterAuthService {
    /**
     * Access method to Twitter for a temporary token
     */
    fun requestTempToken(): f_2<d0>

    /**
     * obtaining a Twitter Access Token
     */
    fun fetchAccessToken(consumerKey: String,
                         consumerSecret: String,
                         tempToken: String): f_2<d0>

    /**
     * Retrieve the app's Twitter config
     */
    fun getSubscriptionConfig(): f_2<Option<TwitterConfig>>
}

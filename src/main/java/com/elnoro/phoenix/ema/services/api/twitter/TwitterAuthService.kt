package com.elnoro.phoenix.ema.services.api.twitter

import arrow.core.Option

import com.elnoro.phoenix.ema.domain.config.subscriptions.TwitterConfig

import io.reactivex.Flowable

import okhttp3.ResponseBody

/**
 * Twitter OAuth steps: first a temporary token, then an access token for that temporary token.
 */
interface TwitterAuthService {
    /**
     * Access method to Twitter for a temporary token
     */
    fun requestTempToken(): Flowable<ResponseBody>

    /**
     * obtaining a Twitter Access Token
     */
    fun fetchAccessToken(oauthToken: String,
                         oauthVerifier: String,
                         tokenSecret: String): Flowable<ResponseBody>

    /**
     * Retrieve the app's Twitter config
     */
    fun getSubscriptionConfig(): Flowable<Option<TwitterConfig>>
}

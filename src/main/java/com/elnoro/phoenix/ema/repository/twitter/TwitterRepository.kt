/*
 * Contract for fetching Twitter temporary and access tokens as raw response bodies.
 */
package com.elnoro.phoenix.ema.repository.twitter

import io.reactivex.Flowable
import okhttp3.ResponseBody

interface TwitterRepository {
    fun getTwitterOAuthToken(header: String): Flowable<ResponseBody>

    fun getTwitterAccessToken(header: String, oauthVerifier: String): Flowable<ResponseBody>
}

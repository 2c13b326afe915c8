package com.elnoro.phoenix.ema.services.api.twitter

import io.reactivex.p

import okhttp3.d0

import retrofit2.w.h_2
import retrofit2.w.l_2
import retrofit2.w.q

/**
 * Define Twitter access methods
 */
internal interface TwitterApi {

    /**
     * The caller builds the full OAuth Authorization header; this call adds no signing of its own.
     */
    @l_2("/oauth/request_token")
    fun getTempToken(
            @h_2("Authorization") authorizationHeader: String
    ): p<d0>

    /**
     * The verifier goes in the query string and the signed OAuth header goes in Authorization.
     */
    @l_2("/oauth/access_token")
    fun getAccessToken(
            @h_2("Authorization") authorizationHeader: String,
            @q("oauth_verifier") verifier: String
    ): p<d0>

}

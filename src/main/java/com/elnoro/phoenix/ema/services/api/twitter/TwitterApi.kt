/*
 * Declares the Retrofit endpoints for the first two OAuth steps, a temporary token request and its
 * exchange for an access token, each emitting the raw response body.
 */
package com.elnoro.phoenix.ema.services.api.twitter

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Define Twitter access methods
 */
internal interface TwitterApi {

    @POST("/oauth/request_token")
    fun getTempToken(
            @Header("Authorization") authorizationHeader: String
    ): Observable<ResponseBody>

    /**
     * The verifier goes in the query string; the caller builds the Authorization header.
     */
    @POST("/oauth/access_token")
    fun getAccessToken(
            @Header("Authorization") authorizationHeader: String,
            @Query("oauth_verifier") verifier: String
    ): Observable<ResponseBody>

}

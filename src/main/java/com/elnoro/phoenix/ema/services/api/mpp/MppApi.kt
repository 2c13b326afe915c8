/*
 * Describes the account service calls as Retrofit methods. Token, origin, version and session
 * values go in as per-call headers, account identifiers are substituted into the relative path,
 * and request models are sent as JSON bodies. Three calls wrap their payload in Response so the
 * caller can read status codes, while the rest emit only the decoded body. Metering is the one
 * call that sends no headers and carries its token inside the body instead.
 */
package com.elnoro.phoenix.ema.services.api.mpp

import com.elnoro.phoenix.ema.services.api.mpp.model.request.MeteringRequest
import com.elnoro.phoenix.ema.services.api.mpp.model.request.NativeBillingRequest
import com.elnoro.phoenix.ema.services.api.mpp.model.request.TriggerForgottenPasswordRequest
import com.elnoro.phoenix.ema.services.api.mpp.model.request.UserCredentials
import com.elnoro.phoenix.ema.services.api.mpp.model.response.AuthenticateResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.MeteringResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.NativeBillingResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.RetrieveAccountResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.RetrieveAccountResponseOld
import com.elnoro.phoenix.ema.services.api.mpp.model.response.RetrieveEntitlementsResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.RetrieveSubscriptionsResponse

import io.reactivex.Observable

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Retrofit endpoints for the account service, relative to the base URL set where the client is
 * built. Each call returns an Observable, and the caller decides which thread it subscribes on.
 */
interface MppApi {

    @Headers("Content-Type: application/json")
    @POST("authenticate/")
    fun authenticateWithEmailAndPassword(
        @Header("x-tokenId") tokenId: String?,
        @Header("Origin") origin: String?,
        @Header("x-version") xVersion: String?,
        @Body() credentials: UserCredentials
    ): Observable<AuthenticateResponse>

    /**
     * No header parameters here: the token and other context travel as fields of MeteringRequest,
     * whose key layout is written by MeteringRequestAdapter.
     */
    @Headers("Content-Type: application/json")
    @POST("custom")
    fun doMetering(
        @Body() requestBody: MeteringRequest
    ): Observable<MeteringResponse>

    @Headers("Content-Type: application/json")
    @GET("{accountId}")
    fun retrieveAccount(
        @Header("x-tokenId") tokenId: String?,
        @Header("Origin") origin: String?,
        @Header("x-version") xVersion: String?,
        @Header("x-sessionId") sessionId: String?,
        @Path("accountId") accountId: Long?
    ): Observable<RetrieveAccountResponseOld>

    @Headers("Content-Type: application/json")
    @GET("{accountReference}")
    fun retrieveAccount(
        @Header("x-tokenId") tokenId: String?,
        @Header("Origin") origin: String?,
        @Header("x-version") xVersion: String?,
        @Header("x-sessionId") sessionId: String?,
        @Path("accountReference") accountReference: String?
    ): Observable<RetrieveAccountResponse>

    /**
     * Wrapped in Response, so a non-2xx status arrives as a normal emission carrying its code and
     * error body rather than as an Observable error; callers must check isSuccessful.
     */
    @Headers("Content-Type: application/json")
    @GET("{accountReference}/entitlements/")
    fun retrieveAccountEntitlements(
        @Header("x-tokenId") tokenId: String?,
        @Header("Origin") origin: String?,
        @Header("x-version") xVersion: String?,
        @Header("x-sessionId") sessionId: String?,
        @Path("accountReference") accountReference: String?
    ): Observable<Response<RetrieveEntitlementsResponse>>

    @Headers("Content-Type: application/json")
    @GET("{accountReference}/subscriptions/")
    fun retrieveAccountSubscriptions(
        @Header("x-tokenId") tokenId: String?,
        @Header("Origin") origin: String?,
        @Header("x-version") xVersion: String?,
        @Header("x-sessionId") sessionId: String?,
        @Path("accountReference") accountReference: String?
    ): Observable<Response<RetrieveSubscriptionsResponse>>

    /**
     * Also wrapped in Response, so the status code is what signals success; the body is read as a
     * plain String.
     */
    @Headers("Content-Type: application/json")
    @POST("forgotten-password")
    fun triggerForgottenPassword(
        @Header("x-tokenId") tokenId: String?,
        @Header("Origin") origin: String?,
        @Header("x-version") xVersion: String?,
        @Body request: TriggerForgottenPasswordRequest
    ): Observable<Response<String>>

    /**
     * Unlike the other path calls, accountReference is non-null here, so a missing reference is
     * caught at compile time rather than when the request is built.
     */
    @Headers("Content-Type: application/json")
    @POST("{accountReference}/subscriptions/native-billing/google")
    fun validateGooglePurchase(
        @Header("x-tokenId") tokenId: String?,
        @Header("Origin") origin: String?,
        @Header("x-version") xVersion: String?,
        @Header("x-sessionId") sessionId: String?,
        @Path("accountReference") accountReference: String,
        @Body request: NativeBillingRequest
    ): Observable<NativeBillingResponse>
}

/*
 * Retrofit endpoints for the e-edition service, each taking its full URL at call time through
 * @Url. Both wrap the body in Response, so a non-2xx reply is emitted with its status code instead
 * of failing the stream.
 */
package com.elnoro.phoenix.ema.services.api.eedition

import com.elnoro.phoenix.ema.services.api.eedition.model.request.MppSessionId
import com.elnoro.phoenix.ema.services.api.eedition.model.response.EEditionResponse
import com.elnoro.phoenix.ema.services.api.eedition.model.response.JwtResponse

import io.reactivex.Observable

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Url

interface EEditionAPI {

    @Headers("Content-Type: application/json")
    @GET
    fun retrieveUrlFromApi(
        @Url url: String
    ): Observable<Response<EEditionResponse>>

    @Headers("Content-Type: application/json")
    @POST
    fun retrieveJwtToken(
        @Url url: String,
        @Body mppSessionId : MppSessionId
    ): Observable<Response<JwtResponse>>
}

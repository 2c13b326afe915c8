/*
 * Queries the Graph API root with the page URL as the id parameter; a null url drops that
 * parameter from the request.
 */
package com.elnoro.phoenix.ema.services.api.facebook

import com.elnoro.phoenix.ema.services.api.info.model.response.FacebookGraphResponse

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.Query

interface FacebookApi {

    @GET("/")
    fun getNumberOfFacebookComments(
        @Query("id") url: String?
    ): Observable<FacebookGraphResponse>
}

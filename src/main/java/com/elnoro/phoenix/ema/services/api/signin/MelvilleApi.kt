/*
 * Retrofit endpoint that posts a SocialSignInRequest as the JSON body and emits the parsed
 * SocialResponse as an Observable.
 */
package com.elnoro.phoenix.ema.services.api.signin

import com.elnoro.phoenix.ema.services.api.signin.model.request.SocialSignInRequest
import com.elnoro.phoenix.ema.services.api.signin.model.response.SocialResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

interface MelvilleApi {

   /**
    * "./" resolves against the configured base URL's own path.
    */
   @POST("./")
   fun authenticate(@Body request: SocialSignInRequest): Observable<SocialResponse>

}

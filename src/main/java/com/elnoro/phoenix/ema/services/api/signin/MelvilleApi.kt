package com.elnoro.phoenix.ema.services.api.signin

import com.elnoro.phoenix.ema.services.api.signin.model.request.SocialSignInRequest
import com.elnoro.phoenix.ema.services.api.signin.model.response.SocialResponse
import io.reactivex.p
import retrofit2.http.Body
import retrofit2.w.l_2

interface MelvilleApi {

   /**
    * The path "./" resolves to the Retrofit base URL itself, so the target depends on the base URL
    * used.
    */
   @l_2("./")
   fun authenticate(@Body request: SocialSignInRequest): p<SocialResponse>

}

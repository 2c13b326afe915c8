/*
 * Builds a social sign-in request for Google, Twitter or Facebook and sends it to the Melville API
 * at a base URL given by the caller. Both public methods pick the request shape by provider and
 * differ only in the action string. They then hand the request to requestToMelville, which gets a
 * Retrofit instance for that URL, creates the MelvilleApi client on it and turns its authenticate
 * call into the returned Flowable. The class holds no state between calls.
 */
package com.elnoro.phoenix.ema.repository.signin

import com.elnoro.phoenix.ema.domain.signin.social.Provider
import com.elnoro.phoenix.ema.services.api.RetrofitUtils
import com.elnoro.phoenix.ema.services.api.signin.MelvilleApi
import com.elnoro.phoenix.ema.services.api.signin.model.request.SocialSignInRequest
import com.elnoro.phoenix.ema.services.api.signin.model.response.SocialResponse
import com.elnoro.phoenix.ema.tryops.TryOps

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable

class SocialSignInApiRepository : SocialSignInRepository {
    override fun createAccount(provider: Provider, token: String, socialSignInApiBaseUrl: String, secret: String)
            : Flowable<SocialResponse> {
        // The provider name is lowercased for the request, so Provider.GOOGLE is sent as "google";
        // the secret is passed only for Twitter and ignored for Google and Facebook.
        val request = when (provider) {
            // For Google the token is the fifth constructor argument, with the third and fourth
            // left null, while the other providers take it third.
            Provider.GOOGLE -> SocialSignInRequest(Provider.GOOGLE.name.toLowerCase(),
                    "create_account", null, null, token)

            Provider.TWITTER -> SocialSignInRequest(Provider.TWITTER.name.toLowerCase(),
                    "create_account", token, secret)

            Provider.FACEBOOK -> SocialSignInRequest(Provider.FACEBOOK.name.toLowerCase(),
                    "create_account", token)
        }

        return requestToMelville(request, socialSignInApiBaseUrl)
    }

    override fun signIn(provider: Provider, token: String, socialSignInApiBaseUrl: String, secret: String)
            : Flowable<SocialResponse> {

        val request = when (provider) {
            Provider.GOOGLE -> SocialSignInRequest(Provider.GOOGLE.name.toLowerCase(),
                    "signin", null, null, token)

            Provider.TWITTER -> SocialSignInRequest(Provider.TWITTER.name.toLowerCase(),
                    "signin", token, secret)

            Provider.FACEBOOK -> SocialSignInRequest(Provider.FACEBOOK.name.toLowerCase(),
                    "signin", token)
        }

        return requestToMelville(request, socialSignInApiBaseUrl)
    }

    // A failed Retrofit setup is passed on downstream as an error.
    private fun requestToMelville(request: SocialSignInRequest, baseUrl: String): Flowable<SocialResponse> {
        // BackpressureStrategy.MISSING adds no buffering or dropping, so a subscriber that
        // requests fewer items than are emitted can fail with a MissingBackpressureException.
        return RetrofitUtils.getRetrofit(baseUrl).flatMapPublisher { tr ->
            TryOps.getOrElseTry(tr.map { retrofit ->
                retrofit.create(MelvilleApi::class.java).authenticate(request)
                        .toFlowable(BackpressureStrategy.MISSING)
            }, { ex -> Flowable.error(ex) })
        }
    }
}

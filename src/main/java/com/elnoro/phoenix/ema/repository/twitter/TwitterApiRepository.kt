/*
 * Fetches Twitter OAuth tokens by building a Retrofit client for the Twitter API host and turning
 * its call into a Flowable. Each method takes the client, which comes wrapped in a
 * success-or-failure value, and either runs the matching TwitterApi call or turns the client's
 * failure into a stream error. Callers get the raw response body to parse.
 */
package com.elnoro.phoenix.ema.repository.twitter

import com.elnoro.phoenix.ema.tryops.TryOps
import com.elnoro.phoenix.ema.services.api.RetrofitUtils
import com.elnoro.phoenix.ema.services.api.twitter.TwitterApi
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import okhttp3.ResponseBody

/**
 * Both methods follow the same steps. A failure to build the client reaches subscribers as onError
 * instead of being thrown. BackpressureStrategy.MISSING neither buffers nor drops items, so
 * downstream must keep up with the single response.
 */
class TwitterApiRepository : TwitterRepository {
    override fun getTwitterOAuthToken(header: String): Flowable<ResponseBody> {
        return RetrofitUtils.getRetrofit("https://api.twitter.com/")
            .flatMapPublisher { tryClient ->
                TryOps.getOrElseTry(tryClient.map { retrofitClient ->
                    retrofitClient
                        .create(TwitterApi::class.java).getTempToken(header)
                        .toFlowable(BackpressureStrategy.MISSING)
                }) { ex -> Flowable.error<ResponseBody>(ex) }
            }
    }

    override fun getTwitterAccessToken(header: String, oauthVerifier: String): Flowable<ResponseBody> {
        return RetrofitUtils.getRetrofit("https://api.twitter.com/")
            .flatMapPublisher { tryClient ->
                TryOps.getOrElseTry(tryClient.map { retrofitClient ->
                    retrofitClient
                        .create(TwitterApi::class.java).getAccessToken(header, oauthVerifier)
                        .toFlowable(BackpressureStrategy.MISSING)
                }) { ex -> Flowable.error<ResponseBody>(ex) }
            }
    }
}

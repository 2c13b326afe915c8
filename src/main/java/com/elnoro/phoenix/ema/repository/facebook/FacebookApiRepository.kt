/*
 * Asks the Facebook Graph API for comment data about a URL, using a client built for the fixed
 * graph.facebook.com host.
 */
package com.elnoro.phoenix.ema.repository.facebook

import com.elnoro.phoenix.ema.services.api.RetrofitUtils
import com.elnoro.phoenix.ema.services.api.facebook.FacebookApi
import com.elnoro.phoenix.ema.services.api.info.model.response.FacebookGraphResponse
import com.elnoro.phoenix.ema.tryops.TryOps

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable

class FacebookApiRepository:FacebookRepository {
    /**
     * The response is passed through without a status check. If the client build fails, the
     * fallback given to TryOps.getOrElseTry turns the failure into Flowable.error. A null url is
     * passed on unchanged.
     */
    override fun getNumberOfFacebookComments(url: String?): Flowable<FacebookGraphResponse> {
        return RetrofitUtils.getRetrofit("https://graph.facebook.com")
                .flatMapPublisher<FacebookGraphResponse> { tr ->
                    TryOps.getOrElseTry(tr.map { retrofit ->
                        retrofit.create(FacebookApi::class.java)
                                .getNumberOfFacebookComments(url)
                                .toFlowable(BackpressureStrategy.MISSING)
                    }) { ex -> Flowable.error<FacebookGraphResponse>(ex) }
                }
    }
}

/*
 * Fetches eEdition data over HTTP. Each call builds a Retrofit client for the given URL, creates
 * the EEditionAPI service, makes one request and maps the HTTP status to either the body or a
 * typed exception. Client build failures and status errors both reach subscribers as Flowable
 * errors.
 */
package com.elnoro.phoenix.ema.repository.eedition

import arrow.core.getOrElse

import com.elnoro.phoenix.ema.exception.api.ApiException
import com.elnoro.phoenix.ema.exception.mpp.MppException
import com.elnoro.phoenix.ema.services.api.RetrofitUtils
import com.elnoro.phoenix.ema.services.api.eedition.EEditionAPI
import com.elnoro.phoenix.ema.services.api.eedition.model.request.MppSessionId
import com.elnoro.phoenix.ema.services.api.eedition.model.response.EEditionResponse
import com.elnoro.phoenix.ema.services.api.eedition.model.response.JwtResponse

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable

/**
 * Holds no state, and each call builds its own client, so the two methods can be called in any
 * order.
 */
class EEditionApiRepository:EEditionRepository{

    /**
     * The same url serves as the Retrofit base and as the target passed to the service, and the
     * session id is wrapped in MppSessionId.
     */
    override fun retrieveJwtToken(url: String, sessionId: String): Flowable<JwtResponse> {
        return RetrofitUtils.getRetrofit(url)
                .flatMapPublisher<JwtResponse> { tryRetrofit ->
                    tryRetrofit.map { retrofit ->
                        retrofit.create(EEditionAPI::class.java)
                                .retrieveJwtToken(url, MppSessionId(sessionId))
                                .map { response ->
                                    when (response.code()) {
                                        200 -> response.body()
                                        // A 404 becomes NoEEditionEntitlementForUserException
                                        // instead of the generic HttpException.
                                        404 -> throw MppException.NoEEditionEntitlementForUserException()
                                        // Reading the error body with string() consumes it, so it
                                        // can be read only once here.
                                        500 -> throw MppException.ErrorGeneratingJWTException("errorBody: ${response.errorBody()?.string()} request: ${response.raw().request()}")
                                        else -> {
                                            // Any other status becomes an HttpException carrying
                                            // the code as a string, including 2xx codes other than
                                            // 200: a 204 gives code "204".
                                            throw ApiException.HttpException("Error retrieving jwt for eEdition ${response.message()}", code = response.code().toString(), throwable = RuntimeException())
                                        }
                                    }
                                }
                                .toFlowable(BackpressureStrategy.MISSING)
                    }.getOrElse { Flowable.error<JwtResponse>(it) } // a failed Retrofit client is emitted as an error
                }
    }

    /**
     * Only 200 counts as success here; 404 and 500 get no special exception types.
     */
    override fun retrieveUrlFromApi(url: String): Flowable<EEditionResponse> {
        return RetrofitUtils.getRetrofit(url)
                .flatMapPublisher<EEditionResponse> { tryRetrofit ->
                    tryRetrofit.map { retrofit ->
                        retrofit.create(EEditionAPI::class.java)
                                .retrieveUrlFromApi(url)
                                .map { response ->
                                    if (response.code() == 200) {
                                        response.body()
                                    } else {
                                        throw ApiException.HttpException("Error retrieving url from eEdition Today ${response.message()}", code = response.code().toString(), throwable = RuntimeException())
                                    }
                                }
                                .toFlowable(BackpressureStrategy.MISSING)
                    }.getOrElse { Flowable.error<EEditionResponse>(it) } // a failed Retrofit client is emitted as an error
                }
    }
}

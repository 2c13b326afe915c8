/*
 * Sends one metering request for a user and config pair and turns the reply into a Metering
 * result. The request is built from the pair plus the section, type, URI and keywords captured at
 * construction, logged, then sent to the config's metering endpoint. A missing config fails with
 * NoConfigException instead.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.Option
import com.elnoro.phoenix.ema.domain.config.subscriptions.MppApiConfig2
import com.elnoro.phoenix.ema.domain.mpp.Metering
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.exception.api.ApiException
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import io.reactivex.Flowable
import io.reactivex.functions.Function

/**
 * Performs the metering request for the given user and MPP config
 */
class MeteringMapper(private val service: MppService, private val section: String?, private val type: String?, private val requestUri: String, private val keywords: List<String>?) : Function<Pair<Option<User>, Option<MppApiConfig2>>, Flowable<Metering>> {
    /**
     * Only the config half of the pair picks the branch. The user Option travels inside the pair
     * into buildMeteringRequest.
     */
    override fun apply(pair: Pair<Option<User>, Option<MppApiConfig2>>): Flowable<Metering> =
            pair.second.fold(
                    { MeteringNoConfigProvider() },
                    {
                        val meteringRequest = service.run { pair.buildMeteringRequest(section, type, requestUri, keywords) }
                        LogEntriesService.instance.consoleLogger.invoke("Metering", "Request $meteringRequest")
                        // A config with no metering URL falls back to the blank endpoint, and the
                        // request is still sent.
                        service.mppApiRepository.metering(it.mppEndpointUrls.metering.fold({ MeteringBlankProvider() }, { u -> u }), meteringRequest)
                            .map { response -> service.run { response.toMeteringResult() } }
                            .onErrorResumeNext { error: Throwable ->
                                // A 302 becomes a non-granted result carrying the redirect location
                                when (error) {
                                    is ApiException.HttpException -> {
                                        // Codes are strings, so only an exact "302" matches. Every
                                        // other HTTP code, and every non-HTTP error, is
                                        // re-emitted.
                                        when (error.code) {
                                            "302" -> Flowable.just(Metering(false, service.run { error.toLocationFromHttpException() }))
                                            else -> Flowable.error(error)
                                        }
                                    }
                                    else -> {
                                        Flowable.error(error)
                                    }
                                }
                            }
                    })
}

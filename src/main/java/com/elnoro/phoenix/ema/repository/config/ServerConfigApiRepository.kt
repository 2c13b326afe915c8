/*
 * Fetches the server configuration over the network for ServerConfigRepository. It builds a
 * Retrofit client for a base URL picked by automation mode, creates ServerConfigApi from it, and
 * turns the chosen call into a Flowable. Failures in building the client or creating the API
 * become error emissions instead of thrown exceptions.
 */
package com.elnoro.phoenix.ema.repository.config

import android.content.Context

import arrow.core.Option
import arrow.core.getOrElse

import com.elnoro.phoenix.ema.exception.LoadContentException
import com.elnoro.phoenix.ema.services.api.RetrofitUtils
import com.elnoro.phoenix.ema.services.api.config.ServerConfigApi
import com.elnoro.phoenix.ema.services.api.config.model.response.ServerConfigResponse
import com.elnoro.phoenix.ema.util.common.AndroidCommons

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable

class ServerConfigApiRepository(context: Context) : ServerConfigRepository {

    /**
     * Evaluated once, when the repository is constructed, so the URL stays fixed for this
     * instance; the endpoint choice below checks automation mode again on every call.
     */
    private val baseUrl =
        if (AndroidCommons.isAutomation())
            "http://static.config-host.example/mobile_app_configs/android/phoenix/automation/"
        else
            "https://api.news-host.example/mobile-api/v1/config/w/"

    override fun getServerConfig(): Flowable<ServerConfigResponse> {
        // If the client result holds an exception, the outer getOrElse emits that exception as the
        // stream's error. A null from create instead yields LoadContentException.
        return RetrofitUtils
                .createCertifiedRetrofitClient(baseUrl)
                .flatMapPublisher { tr ->

                    tr.map { retrofit ->
                        Option(retrofit.create(ServerConfigApi::class.java))
                                .map {
                                    // Automation mode calls the reader config endpoint with a
                                    // fixed string argument. Otherwise the versioned endpoint
                                    // receives the client name from RetrofitUtils.
                                    if (AndroidCommons.isAutomation()) {
                                        it.getAppReaderServerConfig("NewsAppTesting/1.0")
                                                .toFlowable(BackpressureStrategy.MISSING)
                                    } else {
                                        it.getServerConfig("2.0",
                                                RetrofitUtils.clientName)
                                                .toFlowable(BackpressureStrategy.MISSING)
                                    }
                                }
                                .getOrElse { Flowable.error(LoadContentException()) }
                    }.getOrElse { ex -> Flowable.error(ex) }
                }
    }
}

/*
 * Reads the cached server configuration back from the database. The DAO's observed row becomes a
 * Flowable, and ServerConfigMapper parses each emitted row's JSON value into a
 * ServerConfigResponse.
 */
package com.elnoro.phoenix.ema.repository.config

import com.elnoro.phoenix.ema.database.PhoenixDatabase
import com.elnoro.phoenix.ema.database.model.ServerConfig
import com.elnoro.phoenix.ema.services.api.config.model.response.ServerConfigResponse
import com.elnoro.phoenix.ema.util.json.JsonUtil

import io.reactivex.Flowable
import io.reactivex.functions.Function

import org.koin.core.KoinComponent
import org.koin.core.inject

class ServerConfigDatabaseRepositoryQuery : KoinComponent {

    private val phoenixDatabase: PhoenixDatabase by inject()

    /**
     * Builds a new Moshi adapter for every row. If fromJson throws on malformed JSON, flatMap
     * turns that exception into an error on the stream.
     */
    private object ServerConfigMapper : Function<ServerConfig, Flowable<ServerConfigResponse>> {
        override fun apply(serverConfig: ServerConfig): Flowable<ServerConfigResponse> {
            val serverConfigResponseAdapter = JsonUtil.moshiProvider().adapter(ServerConfigResponse::class.java)
            val request = serverConfigResponseAdapter.fromJson(serverConfig.value)
            return Flowable.just(request)
        }
    }

    /**
     * Emits one parsed response for each row the DAO stream delivers.
     */
    fun getCachedServerConfig(): Flowable<ServerConfigResponse> {
        return phoenixDatabase.getServerConfigDao().observeServerConfig()
                .toFlowable()
                .flatMap(ServerConfigMapper)
    }
}

/*
 * Retrofit interface that fetches the server configuration as RxJava Observables, either from
 * version and app path segments or from a fixed JSON file.
 */
package com.elnoro.phoenix.ema.services.api.config

import com.elnoro.phoenix.ema.services.api.config.model.response.ServerConfigResponse
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

interface ServerConfigApi {

    @GET("{version}/{app}")
    fun getServerConfig(
        @Path("version") version: String,
        @Path("app") app: String
    ): Observable<ServerConfigResponse>

    /**
     * The path is fixed, and only the User-Agent header varies.
     */
    @GET("phoenixReaderConfig.json")
    fun getAppReaderServerConfig(
        @Header("User-Agent") userAgent: String
    ): Observable<ServerConfigResponse>
}

/*
 * Declares the one operation callers use to get the server configuration as a Flowable.
 */
package com.elnoro.phoenix.ema.repository.config

import com.elnoro.phoenix.ema.services.api.config.model.response.ServerConfigResponse

import io.reactivex.Flowable

interface ServerConfigRepository {
    fun getServerConfig(): Flowable<ServerConfigResponse>
}

package com.elnoro.phoenix.ema.repository.config

import com.elnoro.phoenix.ema.database.PhoenixDatabase
import com.elnoro.phoenix.ema.database.model.ServerConfig
import com.elnoro.phoenix.ema.domain.DataSource
import com.elnoro.phoenix.ema.services.api.config.model.response.ServerConfigResponse
import com.elnoro.phoenix.ema.util.json.JsonUtil

import org.koin.core.KoinComponent
import org.koin.core.inject

class ServerConfigDatabaseRepositoryCommand : KoinComponent {

    private val phoenixDatabase: PhoenixDatabase by inject()

    fun cacheServerConfig(data: ServerConfigResponse) {

        // The copy marks the cached value LOCAL so readers can tell it from a network response.
        val response = data.copy(dataSource = DataSource.LOCAL)
        // Sections are changed in place; null sections are skipped.
        response.sectionsInfo?.sections?.map { it?.dataSource = DataSource.LOCAL }
        val serverConfigResponseAdapter = JsonUtil.moshiProvider().adapter(ServerConfigResponse::class.java)
        val json = serverConfigResponseAdapter.toJson(response)
        // Fixed id 1 keeps a single cached config row.
        phoenixDatabase.serverConfigDao.insert(ServerConfig(1, json))
    }
}

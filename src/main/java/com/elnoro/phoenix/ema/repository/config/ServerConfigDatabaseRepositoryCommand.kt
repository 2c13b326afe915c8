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
        // Its sections are copied too, so the caller's network sections keep their own value;
        // null sections are skipped.
        val response = data.copy(dataSource = DataSource.LOCAL, sectionsInfo = data.sectionsInfo?.copy(
                sections = data.sectionsInfo.sections?.map { it?.copy(dataSource = DataSource.LOCAL) }))
        val serverConfigResponseAdapter = JsonUtil.moshiProvider().adapter(ServerConfigResponse::class.java)
        val json = serverConfigResponseAdapter.toJson(response)
        // Fixed id 1 keeps a single cached config row.
        phoenixDatabase.getServerConfigDao().insert(ServerConfig(1, json))
    }
}

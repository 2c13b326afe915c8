package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.domain.DataSource
import com.elnoro.phoenix.ema.domain.HomeSection
import com.elnoro.phoenix.ema.repository.config.ServerConfigDatabaseRepositoryCommand
import com.elnoro.phoenix.ema.services.api.config.model.response.Multisection
import com.elnoro.phoenix.ema.services.api.config.model.response.SectionsInfo
import com.elnoro.phoenix.ema.services.api.config.model.response.SectionsItem
import com.elnoro.phoenix.ema.services.api.config.model.response.ServerConfigResponse
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner

/**
 * The server config is cached in Room and read back from there when the network fails.
 */
@RunWith(RobolectricTestRunner::class)
class ServerConfigCacheTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun sectionsComeFromTheCachedConfigWhenTheNetworkFails() {
        val koin = KoinContextHandler.get()
        val networkConfig = ServerConfigResponse(sectionsInfo = SectionsInfo(
            multisection = Multisection(name = "Front Page"),
            sections = listOf(SectionsItem(sectionId = "11", name = "Sports"))))
        Completable.fromAction { koin.get<ServerConfigDatabaseRepositoryCommand>().cacheServerConfig(networkConfig) }
            .subscribeOn(Schedulers.io())
            .blockingAwait()

        // The network object handed to the cache keeps its own source.
        assertEquals(DataSource.NETWORK, networkConfig.sectionsInfo!!.sections!![0]!!.dataSource)

        // The config host is not reachable here, so the sections are read from the cache.
        val sections = koin.get<ConfigService>().findSections(false)
            .subscribeOn(Schedulers.io())
            .blockingFirst()
            .orNull()!!
        assertEquals(listOf("Front Page", "Sports"), sections.map { it.name })
        assertEquals(listOf(DataSource.LOCAL, DataSource.LOCAL), sections.map { it.dataSource })
        assertEquals(listOf("Sports"), (sections[0] as HomeSection).apiList!!.map { it.name })
    }
}

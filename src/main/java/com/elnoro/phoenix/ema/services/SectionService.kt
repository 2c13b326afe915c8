/*
 * Serves pieces of the server config as RxJava streams, read from the stored local copy and, for
 * some methods, followed by a fresh server fetch. Every fetch goes through
 * fetchAndSaveServerConfig, which stores each response before passing it on, so later local-only
 * reads see the newest saved copy. Each stream maps the raw response through one of the selector
 * objects. findSections and getHomeSection instead convert the sections tree into domain Section
 * objects headed by a built home section. getOmniture also rewrites the analytics config file on
 * every emission.
 */
package com.elnoro.phoenix.ema.services

import android.content.Context.MODE_PRIVATE
import arrow.core.Option
import arrow.core.toOption
import arrow.syntax.collections.prependTo
import com.adobe.mobile.Config
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.domain.DataSource
import com.elnoro.phoenix.ema.domain.HomeSection
import com.elnoro.phoenix.ema.domain.RegularSection
import com.elnoro.phoenix.ema.domain.Section
import com.elnoro.phoenix.ema.rx.RxSchedulers
import com.elnoro.phoenix.ema.repository.config.ServerConfigDatabaseRepositoryCommand
import com.elnoro.phoenix.ema.repository.config.ServerConfigDatabaseRepositoryQuery
import com.elnoro.phoenix.ema.repository.config.ServerConfigRepository
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.services.api.config.model.response.Links
import com.elnoro.phoenix.ema.services.api.config.model.response.MarketTimezone
import com.elnoro.phoenix.ema.services.api.config.model.response.MoreOptionsItem
import com.elnoro.phoenix.ema.services.api.config.model.response.MoreOptionsSection
import com.elnoro.phoenix.ema.services.api.config.model.response.Omniture
import com.elnoro.phoenix.ema.services.api.config.model.response.SectionsInfo
import com.elnoro.phoenix.ema.services.api.config.model.response.SectionsItem
import com.elnoro.phoenix.ema.services.api.config.model.response.ServerConfigResponse
import com.elnoro.phoenix.ema.services.api.config.model.response.toRegularSection
import com.elnoro.phoenix.ema.services.omniture.model.OmnitureModel
import com.elnoro.phoenix.ema.util.json.JsonUtil
import io.reactivex.Flowable
import org.koin.core.KoinComponent
import org.koin.core.inject
import kotlin.Pair

class SectionService : KoinComponent, ConfigService {

    /**
     * Injected lazily by Koin on first use: getServerConfig on the first one supplies fetched
     * configs, the query returns the stored config, and the command stores each fetched one.
     */
    private val serverConfigApiRepository: ServerConfigRepository by inject()
    private val serverConfigDatabaseRepositoryQuery: ServerConfigDatabaseRepositoryQuery by inject()
    private val serverConfigDatabaseRepositoryCommand: ServerConfigDatabaseRepositoryCommand by inject()

    /**
     * Fetches on the io scheduler and stores each response before it goes downstream; if storing
     * throws, the stream ends with that error and the response is never emitted.
     */
    private fun fetchAndSaveServerConfig(): Flowable<ServerConfigResponse> {
        return serverConfigApiRepository.getServerConfig()
            .subscribeOn(RxSchedulers.io())
            .doOnNext { data -> serverConfigDatabaseRepositoryCommand.cacheServerConfig(data) }
    }

    /**
     * Reads only the stored config and never fetches; a missing moreOptions list arrives as None,
     * and results are delivered on the UI scheduler.
     */
    override fun getMoreOptions(): Flowable<Option<List<MoreOptionsItem>>> {
        return getServerConfigFromLocal()
            .map(MoreOptionsSelector)
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.ui())
    }

    /**
     * Local config is emitted first, then the fetched one; a failed fetch (offline) ends the stream
     * after the local one, never in its place. cache() shares that single subscription among all
     * subscribers instead of refetching.
     */
    override fun getConfigVersion(): Flowable<String> {
        return getServerConfigFromLocal()
            .subscribeOn(RxSchedulers.io())
            .concatWith(fetchAndSaveServerConfig())
            .observeOn(RxSchedulers.computation(), true)
            .map(HomeSectionNameSelector)
            .cache()
    }

    /**
     * Follows the same stored-then-fetched order as getConfigVersion; delayError on observeOn lets
     * the stored item reach subscribers before a failed fetch ends the stream.
     */
    override fun getMoreOptionsSection(): Flowable<Option<MoreOptionsSection>> {
        return getServerConfigFromLocal()
            .subscribeOn(RxSchedulers.io())
            .concatWith(fetchAndSaveServerConfig())
            .observeOn(RxSchedulers.computation(), true)
            .map(MoreOptionsSectionSelector)
            .cache()
    }

    /**
     * Blocks the calling thread until the stored config emits its first item, then returns that
     * item's time zone, or None when it is absent; an empty local stream makes blockingFirst
     * throw.
     */
    override fun getMarketTimezone(): Option<MarketTimezone> {
        return getServerConfigFromLocal()
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.computation())
            .map(MarketTimezoneSelector)
            .cache()
            .blockingFirst()
    }

    /**
     * Reads only the stored config; the links come from the about block.
     */
    override fun getLinks(): Flowable<Option<Links>> {
        return getServerConfigFromLocal()
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.computation())
            .map(LinksSelector)
            .cache()
    }

    /**
     * Reads only the stored config and emits the print edition URL with its legacy-fallback flag,
     * or ("", false) when printing is disabled or unset.
     */
    override fun getFeatureFlag(): Flowable<Pair<String, Boolean>> {
        return getServerConfigFromLocal()
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.computation())
            .map(PrintEditionSelector)
            .cache()
    }

    override fun getServerConfigFromLocal(): Flowable<ServerConfigResponse> {
        return serverConfigDatabaseRepositoryQuery.getCachedServerConfig()
    }

    /**
     * Emits the stored ads, then the fetched ones; the !! in AdsSelector turns a config without
     * ads into an error, which ends the stream and drops any later item.
     */
    override fun getAds(): Flowable<Ads> {
        return getServerConfigFromLocal()
            .subscribeOn(RxSchedulers.io())
            .concatWith(fetchAndSaveServerConfig())
            .observeOn(RxSchedulers.computation(), true)
            .map(AdsSelector)
            .cache()
    }

    /**
     * Unlike the other stored-then-fetched streams, this has no observeOn or cache, so mapping
     * runs on an io thread and each subscriber triggers its own read and fetch. The cast holds
     * because buildHomeSection always constructs a HomeSection.
     */
    override fun getHomeSection(): Flowable<HomeSection> {
        return getServerConfigFromLocal()
            .subscribeOn(RxSchedulers.io())
            .concatWith(fetchAndSaveServerConfig())
            .map { serverConfig ->
                buildHomeSection(serverConfig, serverConfig.toSections()) as HomeSection
            }
    }

    /**
     * Each emission rewrites the Adobe config file as a side effect before the omniture block is
     * handed on; a config without that block ends the stream with an error.
     */
    override fun getOmniture(): Flowable<Omniture> {
        return getServerConfigFromLocal()
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.computation())
            .map {
                // Runs before the !! below, so the file is written with default values even when
                // the omniture block is missing, and only then does the stream error.
                saveOmnitureConfig(it)
                it.analytics?.omniture!!
            }
            .cache()
    }

    /**
     * Converts one top-level section. Its children go through the imported
     * toRegularSection(dataSource) overload, using this section's dataSource. A section with three
     * children ends up with four subSections, itself first. Null url, contentType and type become
     * "".
     */
    private fun SectionsItem.toRegularSection(): RegularSection {
        val regURegularSection = RegularSection(sectionId, name, dataSource).apply {
            // The first sub-section is a plain copy of the section itself
            subSections = copy() prependTo (this@toRegularSection.sections?.map { x -> (x as SectionsItem).toRegularSection(this@toRegularSection.dataSource) } ?: emptyList())
            url = if (this@toRegularSection.url != null) this@toRegularSection.url else ""
            contentType = if (this@toRegularSection.contentType != null) this@toRegularSection.contentType else ""
            type = if (this@toRegularSection.type != null) this@toRegularSection.type else ""
        }

        return regURegularSection
    }

    // Writes the Adobe Mobile config file from the analytics settings of the server config
    private fun saveOmnitureConfig(response: ServerConfigResponse) {
        val omnitureModel = OmnitureModel()
        // Each setting falls back to a fixed default when the analytics block, the omniture block
        // or the field itself is null.
        omnitureModel.marketingCloud.org = response.analytics?.omniture?.cloudOrgId ?: "ADOBE_ORG_ID_PLACEHOLDER@AdobeOrg"
        omnitureModel.audienceManager.server = response.analytics?.omniture?.audienceManagerServer ?: "sample-org.demdex.example"
        omnitureModel.acquisition.appid = response.analytics?.omniture?.appid ?: ""
        // Applied to the SDK directly rather than written to the file; when no value is given,
        // debug logging is turned on.
        Config.setDebugLogging(response.analytics?.omniture?.debugLogging ?: true)
        omnitureModel.analytics.rsids = response.analytics?.omniture?.rsids ?: ""
        omnitureModel.analytics.server = response.analytics?.omniture?.server ?: "sample-org.sc.omtrdc.example"
        omnitureModel.analytics.ssl = response.analytics?.omniture?.sslEnabled ?: false
        // Time zone settings come from marketTimeZone, not from the omniture block.
        omnitureModel.analytics.timezone = response.marketTimeZone?.abbreviation ?: ""
        omnitureModel.analytics.timezoneOffset = response.marketTimeZone?.offset ?: 300

        // Serialized with the Moshi instance from JsonUtil. MODE_PRIVATE replaces any earlier file
        // instead of appending, and use closes the stream even if the write throws.
        val jsonData = JsonUtil.moshiProvider().adapter(OmnitureModel::class.java).toJson(omnitureModel)
        PhoenixApplication.appContext.openFileOutput("ADBMobileConfig.json", MODE_PRIVATE).use {
            it.write(jsonData.toByteArray())
        }
    }

    /**
     * Gives the entry the fixed id "More Options" and the section's configured name.
     */
    private fun toMoreOptionsSection(section: MoreOptionsSection, dataSource: DataSource) =
        RegularSection("More Options", section.name, dataSource)

    /**
     * Yields a one-item list only when enabled is true; a null section, a null enabled or false
     * gives an empty list, which leaves the entry out of findSections.
     */
    private fun buildMoreOptionsSections(sectionInfo: SectionsInfo?, dataSource: DataSource): List<Section> {
        return sectionInfo?.moreOptionsSection
            .takeIf { it?.enabled == true }
            ?.let { listOf(toMoreOptionsSection(it, dataSource)) }
            ?: emptyList()
    }

    /**
     * With fromCacheFirst, emits the stored sections and then the fetched ones: the fetch starts
     * only after the local stream completes, and a failed fetch ends the stream with an error.
     * Without it, the fetch goes first, and the stored config is used only if the fetch fails.
     */
    override fun findSections(fromCacheFirst: Boolean): Flowable<Option<List<Section>>> {
        val serverConfig =
            if (fromCacheFirst) {
                Flowable.concat(
                    getServerConfigFromLocal(),
                    fetchAndSaveServerConfig()
                )
            } else {
                fetchAndSaveServerConfig().onErrorResumeNext { _: Throwable -> getServerConfigFromLocal() }
            }

        // Each list holds the home section, then the regular sections, then at most one More
        // Options entry; two configured sections give [home, s1, s2] or [home, s1, s2, more].
        // distinct() drops any list equal to one already emitted, so a fetch that yields the same
        // sections as the stored copy adds nothing.
        return serverConfig
            .map {
                // toSections runs twice per config, once for the home section's apiList and once
                // for the emitted list, so the two hold separate objects built from the same data.
                val homeSection = buildHomeSection(it, it.toSections())
                val moreOptionsSections = buildMoreOptionsSections(it.sectionsInfo, it.dataSource)
                ((homeSection prependTo it.toSections()) + moreOptionsSections).toOption()
            }.distinct()
    }

    /**
     * A config without sectionsInfo or sections gives an empty list rather than null.
     */
    private fun ServerConfigResponse.toSections(): List<Section> {
        val sections = sectionsInfo?.sections?.map { (it as SectionsItem).toRegularSection() }
        return sections ?: emptyList()
    }

    /**
     * The home section always has id "0" and the same "Home" fallback name as
     * HomeSectionNameSelector. Its display counts stay null when multisection is absent, and
     * apiList holds the regular sections passed in.
     */
    private fun buildHomeSection(serverConfigResponse: ServerConfigResponse, sections: List<Section>): Section {
        return HomeSection(
            sectionId = "0",
            name = serverConfigResponse.sectionsInfo?.multisection?.name ?: "Home",
            dataSource = serverConfigResponse.dataSource
        ).apply {
            sectionsShown = serverConfigResponse.sectionsInfo?.multisection?.sectionsShown
            storiesShown = serverConfigResponse.sectionsInfo?.multisection?.storiesShown
            topStoriesShown = serverConfigResponse.sectionsInfo?.multisection?.topStoriesShown
            topStorySectionId = serverConfigResponse.sectionsInfo?.multisection?.topStorySectionId
            apiList = sections
        }
    }
}

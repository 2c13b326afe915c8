/*
 * Reads app configuration from the server as RxJava Flowables: sections, analytics settings, ads,
 * feature flags, the home section, more-options entries, links and the config version. Option
 * marks data that may be absent. getMarketTimezone is the only member that returns its value
 * directly instead of as a stream. findSections uses the cache unless the caller passes false.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.Option

import com.elnoro.phoenix.ema.domain.HomeSection
import com.elnoro.phoenix.ema.domain.Section
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.services.api.config.model.response.Links
import com.elnoro.phoenix.ema.services.api.config.model.response.MarketTimezone
import com.elnoro.phoenix.ema.services.api.config.model.response.MoreOptionsItem
import com.elnoro.phoenix.ema.services.api.config.model.response.MoreOptionsSection
import com.elnoro.phoenix.ema.services.api.config.model.response.Omniture
import com.elnoro.phoenix.ema.services.api.config.model.response.ServerConfigResponse

import io.reactivex.Flowable

interface ConfigService {

    fun findSections(useCache: Boolean = true): Flowable<Option<List<Section>>>

    fun getServerConfigFromLocal(): Flowable<ServerConfigResponse>

    fun getOmniture(): Flowable<Omniture>

    fun getAds(): Flowable<Ads>

    /**
     * Each emitted pair holds a flag name and whether that flag is on.
     */
    fun getFeatureFlag(): Flowable<Pair<String, Boolean>>

    fun getHomeSection(): Flowable<HomeSection>

    fun getMoreOptions(): Flowable<Option<List<MoreOptionsItem>>>

    fun getMoreOptionsSection(): Flowable<Option<MoreOptionsSection>>

    fun getLinks(): Flowable<Option<Links>>

    fun getMarketTimezone(): Option<MarketTimezone>

    fun getConfigVersion(): Flowable<String>
}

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

import io.reactivex.f_2

/**
 * Most getters return streams; getMarketTimezone is the one synchronous call.
 */
interface ConfigService {

    /**
     * useCache defaults to true, so callers must pass false to skip any cached sections.
     */
    fun findSections(useCache: Boolean = true): f_2<Option<List<Section>>>

    fun getServerConfig(): f_2<ServerConfigResponse>

    fun getOmniture(): f_2<Omniture>

    fun getAds(): f_2<Ads>

    /**
     * Each emitted Pair holds a flag name and its on or off value.
     */
    fun getFeatureFlag(): f_2<Pair<String, Boolean>>

    fun getHomeSection(): f_2<HomeSection>

    fun getMoreOptions(): f_2<Option<List<MoreOptionsItem>>>

    fun getMoreOptionsSection(): f_2<Option<MoreOptionsSection>>

    fun getLinks(): f_2<Option<Links>>

    /**
     * Returns directly, not as a stream, so it can only give what is already available.
     */
    fun getMarketTimezone(): Option<MarketTimezone>

    fun getConfigVersion(): f_2<String>
}

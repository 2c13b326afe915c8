/*
 * Maps a server config to its market time zone as an Option, so a missing zone becomes None
 * instead of null; SectionService reads it synchronously through getMarketTimezone.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.Option
import arrow.core.toOption
import com.elnoro.phoenix.ema.services.api.config.model.response.MarketTimezone
import com.elnoro.phoenix.ema.services.api.config.model.response.ServerConfigResponse
import io.reactivex.functions.Function

internal object MarketTimezoneSelector : Function<ServerConfigResponse, Option<MarketTimezone>> {
    override fun apply(it: ServerConfigResponse) = it.marketTimeZone.toOption()
}

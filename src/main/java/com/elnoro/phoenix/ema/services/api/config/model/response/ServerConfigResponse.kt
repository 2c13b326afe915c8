/*
 * Holds the whole server configuration as one tree of optional sections that Moshi fills from
 * JSON, with @Json giving the snake_case key wherever it differs from the property name.
 */
package com.elnoro.phoenix.ema.services.api.config.model.response

import androidx.annotation.Keep
import com.elnoro.phoenix.ema.domain.DataSource
import com.elnoro.phoenix.ema.services.api.config.model.response.subscriptions.SubscriptionsConfig
import com.squareup.moshi.Json

/**
 * A section missing from the JSON stays null, because every section defaults to null. dataSource
 * is the only mutable field and starts as DataSource.NETWORK.
 */
@Keep
data class ServerConfigResponse(
    val about: About? = null,
    val ads: Ads? = null,
    val analytics: Analytics? = null,
    @Json(name = "api_info")
    val apiInfo: ApiInfo? = null,
    @Json(name = "appStoreId")
    val appStoreId: String? = null,
    @Json(name = "apptentive")
    val apptentive: Apptentive? = null,
    @Json(name = "market_timezone")
    val marketTimeZone: MarketTimezone? = null,
    @Json(name = "more_options")
    val moreOptions: List<MoreOptionsItem>? = null,
    @Json(name = "print_edition")
    val printEdition: PrintEdition? = null,
    @Json(name = "push_notifications")
    val pushNotifications: PushNotifications? = null,
    @Json(name = "sections_info")
    val sectionsInfo: SectionsInfo? = null,
    val subscriptions: SubscriptionsConfig? = null,
    val social: Social? = null,
    val video: Video? = null,
    val weather: Weather? = null,
    var dataSource: DataSource = DataSource.NETWORK
)

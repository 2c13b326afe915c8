/*
 * Trending reply; Moshi maps the JSON key trending_content onto trendingContent.
 */
package com.elnoro.phoenix.ema.services.api.info.model.response

import com.elnoro.phoenix.ema.services.api.commons.model.NewsAPI
import com.squareup.moshi.Json

data class APITrendingSection(
    @Json(name = "trending_content")
    val trendingContent: List<NewsAPI>
)

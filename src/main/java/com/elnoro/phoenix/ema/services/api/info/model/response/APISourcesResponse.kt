/*
 * News list reply shared by the news content and sources endpoints.
 */
package com.elnoro.phoenix.ema.services.api.info.model.response

import com.elnoro.phoenix.ema.services.api.commons.model.NewsAPI

data class APISourcesResponse(
    val content: List<NewsAPI>
)

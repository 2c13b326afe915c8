/*
 * Models multisection display settings from config JSON; Moshi maps the snake_case keys onto these
 * camelCase properties.
 */
package com.elnoro.phoenix.ema.services.api.config.model.response

import androidx.annotation.Keep
import com.squareup.moshi.Json

/**
 * Count fields are nullable Ints, so a missing key yields null, not zero.
 */
@Keep
data class Multisection(
    val name: String? = null,
    @Json(name = "sections_shown")
    val sectionsShown: Int? = null,
    @Json(name = "stories_shown")
    val storiesShown: Int? = null,
    @Json(name = "top_stories_shown")
    val topStoriesShown: Int? = null,
    @Json(name = "top_story_section_id")
    val topStorySectionId: String? = null
)

/*
 * Models the sections part of the config response, with @Json mapping the snake_case keys.
 */
package com.elnoro.phoenix.ema.services.api.config.model.response

import androidx.annotation.Keep
import com.squareup.moshi.Json

/**
 * Every field is nullable, and the sections list may hold null entries.
 */
@Keep
data class SectionsInfo(
    @Json(name = "more_options_section")
    val moreOptionsSection: MoreOptionsSection?=null,
    val multisection: Multisection?=null,
    val sections: List<SectionsItem?>?=null,
    @Json(name = "stories_shown_per_section")
    val storiesShownPerSection: Int?=null
)

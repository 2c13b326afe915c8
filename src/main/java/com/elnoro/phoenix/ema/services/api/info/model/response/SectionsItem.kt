/*
 * One section of the sections reply; all fields are nullable, so a missing section_id,
 * collection_type or items parses as null.
 */
package com.elnoro.phoenix.ema.services.api.info.model.response

import com.elnoro.phoenix.ema.services.api.commons.model.NewsAPI
import com.squareup.moshi.Json

data class SectionsItem(

    @Json(name = "section_id")
    val sectionId: String?,

    /**
     * Defines the type of section.
     */
    @Json(name = "collection_type")
    val collectionType: String?,

    val items: List<NewsAPI>?
)

/*
 * Describes one section entry from config, which can nest child sections of the same type to form
 * a tree.
 */
package com.elnoro.phoenix.ema.services.api.config.model.response

import androidx.annotation.Keep
import com.elnoro.phoenix.ema.domain.DataSource
import com.squareup.moshi.Json

/**
 * dataSource is the only mutable field; it defaults to NETWORK, so callers can retag an item after
 * parsing.
 */
@Keep
data class SectionsItem(
    @Json(name = "content_type")
    val contentType: String?=null,
    val name: String?=null,
    @Json(name = "section_id")
    val sectionId: String?=null,
    val template: Int?=null,
    val sections: List<SectionsItem?>?=null,
    val type: String?=null,
    val url: String?=null,
    var dataSource: DataSource = DataSource.NETWORK
)

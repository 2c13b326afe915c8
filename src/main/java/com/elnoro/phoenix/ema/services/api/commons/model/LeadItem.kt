/*
 * Describes one lead entry that Moshi decodes from JSON. `@Json` maps snake_case keys to these
 * properties. Every property has a default, so absent keys still produce an instance. The entry
 * and its nested `Story` are `Serializable`, and `compareTo` ranks entries only by `assetType`.
 */
package com.elnoro.phoenix.ema.services.api.commons.model

import com.squareup.moshi.Json
import java.io.Serializable

data class LeadItem(
    val thumbnail: String = "",
    val dateline: String = "",
    val writers: List<Any>? = null,
    val title: String = "",
    @Json(name = "modified_date")
    val modifiedDate: Int = 0,
    val url: String = "",
    val home: String = "",
    val publication: String = "",
    @Json(name = "asset_type")
    val assetType: String = "",
    val width: Int = 0,
    @Json(name = "is_mugshot")
    val isMugshot: Boolean = false,
    val caption: String = "",
    val photographer: String = "",
    val id: String = "",
    val href: String = "",
    val credit: String = "",
    @Json(name = "published_date")
    val publishedDate: Int = 0,
    val height: Int = 0,
    @Json(name = "embed_code")
    val embedCode: String = "",
    @Json(name = "brightcove_id")
    val brightcoveId: String = "",
    val leadtext: List<LeadText>? = null,
    @Json(name = "stories")
    val stories: List<Story>? = null
) : Serializable, Comparable<LeadItem> {
    data class Story(
        @Json(name = "id")
        val id: String = "",
        @Json(name = "kicker")
        val kicker: String = "",
        @Json(name = "leadtext")
        val leadtext: String = "",
        @Json(name = "thumbnail")
        val thumbnail: String = "",
        @Json(name = "title")
        val title: String = "",
        @Json(name = "url")
        val url: String = ""
    ) : Serializable


    // Streams sort first, then video ingests, then everything else.
    override fun compareTo(other: LeadItem): Int {
        return when {
            // Identical types tie, and this includes two identical unrecognised types.
            other.assetType == this.assetType -> 0
            // Any two types outside `"stream"` and `"videoIngest"` also tie, so a stable sort
            // keeps their original relative order.
            this.assetType != "stream" && this.assetType != "videoIngest" &&
                other.assetType != "stream" && other.assetType != "videoIngest" -> 0
            // With `this` as `"videoIngest"` and `other` as `"stream"`, this test fails and `else`
            // returns 1, so the stream still sorts ahead.
            this.assetType == "stream" || (this.assetType == "videoIngest" && other.assetType != "stream") -> -1
            else -> 1
        }
    }
}

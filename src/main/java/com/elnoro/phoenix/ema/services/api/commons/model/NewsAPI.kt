/*
 * Holds one news item's data and reports from its access tags whether the item is for subscribers
 * only. @Json maps snake_case JSON keys to camelCase properties. Most fields have empty-string or
 * null defaults, but modifiedDate and publishedDate have none, so direct constructor calls must
 * pass them.
 */
package com.elnoro.phoenix.ema.services.api.commons.model

import com.squareup.moshi.Json

/**
 * Matched as a substring, so any tag that contains this marker counts, not only an exact match.
 */
private const val ACCESS_TAG_MAT_CLOSED = "matclosd"

data class NewsAPI(
    val summary: String? = "",
    val keywords: String? = "",
    val dateline: String? = "",
    val author: Author? = null,
    val writers: MutableList<WritersItem>? = null,
    val title: String? = "",
    @Json(name = "modified_date") val modifiedDate: Int?,
    val url: String = "",
    val content: String? = "",
    val home: String? = "",
    val assets: Assets? = null,
    val publication: String? = "",
    @Json(name = "asset_type") val assetType: String? = "",
    val topic: String? = "",
    val photographer: String? = "",
    val id: String? = "",
    val href: String = "",
    val credit: String? = "",
    @Json(name = "published_date") val publishedDate: Int?,
    @Json(name = "home_section") val homeSection: HomeSection? = null,
    val thumbnail: String = "",
    val leadtext: MutableList<LeadText>? = null,
    @Json(name = "image_count") val imageCount: Int = 0,
    @Json(name = "highline_factoids") val highlineFactoids: MutableList<HighlineFactoids>? = null,
    @Json(name = "highline_quotes") val highlineQuotes: MutableList<HighlineQuotes>? = null,
    @Json(name = "highline_number_sets") val highlineNumberSets: MutableList<HighlineNumberSets>? = null,
    @Json(name = "brightcove_id") val brightcoveId: String = "",
    val sources: MutableList<Sources>? = null,
    @Json(name = "access_tags") val accessTags: MutableList<String>? = null
) {

    /**
     * Returns false when accessTags is null or empty. Otherwise it returns true as soon as one tag
     * contains the marker, so a list with one matching tag is enough.
     */
    fun isSubscriberOnly(): Boolean {
        return accessTags?.any { it.contains(ACCESS_TAG_MAT_CLOSED) } ?: false
    }

}

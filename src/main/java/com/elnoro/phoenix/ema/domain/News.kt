package com.elnoro.phoenix.ema.domain

import com.elnoro.phoenix.ema.services.api.commons.model.Author
import com.elnoro.phoenix.ema.services.api.commons.model.HighlineFactoids
import com.elnoro.phoenix.ema.services.api.commons.model.HighlineNumberSets
import com.elnoro.phoenix.ema.services.api.commons.model.HighlineQuotes
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.services.api.commons.model.SingleAuthor
import com.elnoro.phoenix.ema.services.api.commons.model.Sources

import java.io.Serializable

data class News(
        var id: String?,
        var title: String?,
        var leadItems: List<LeadItem>?,
        var inlineItems: List<LeadItem>?,
        var storiesTout: LeadItem?,
        var topic: String?,
        var modifiedDate: Int?,
        var publishedDate: Int?,
        var thumbnail: String = "",
        var content: String?,
        var writers: List<SingleAuthor>,
        var author: Author?,
        var credit: String? = "",
        var dateLine: String?,
        var url: String = "",
        @Volatile
        var isSelected: Boolean = false,
        var newsType: NewsType,
        var href: String = "",
        var imageCount: Int = 0,
        var sectionName: String = "",
        var showsInSection: String = "",
        var highlineFactoids: List<HighlineFactoids>?,
        var highlineQuotes: List<HighlineQuotes>?,
        var highlineNumberSets: List<HighlineNumberSets>?,
        var brightcoveId: String?,
        var sources: List<Sources>?,
        var photographer: String?,
        var publication: String?,
        var assetType: String?,
        var accessTags: List<String>?,
        var isSubscriberOnly: Boolean,
        var isLockClosed: Boolean
) : Serializable {

    // Two items are equal when their hash codes (title, type, url, section) match
    override fun equals(other: Any?): Boolean {
        // Equality is decided only by hashCode, so any object with the same hash, of any class,
        // counts as equal.
        val thisHashCode = hashCode()
        return other != null && thisHashCode == other.hashCode()
    }

    override fun hashCode(): Int {
        // A null title starts the result at 0, and each later field still adds its own hash.
        var result = title?.hashCode() ?: 0

        val prime = 31
        // Each field is added to the running value scaled by the prime. For example, with a title
        // hash of 2 and field hashes 1, 1 and 1, the result is ((2 * 31 + 1) * 31 + 1) * 31 + 1 = 60575.
        result = prime * result + newsType.hashCode()
        result = prime * result + url.hashCode()
        result = prime * result + sectionName.hashCode()

        return result

    }

    /**
     * This checks the newsType argument, not this item's own newsType property.
     */
    fun isImageOrVideoType(newsType: NewsType): Boolean {
        return (newsType == NewsType.VIDEO_STORY_CELL
                || newsType == NewsType.IMAGE_STORY_CELL
                || newsType == NewsType.TOP_STORY_CELL
                || newsType == NewsType.PHOTOS_STORY_CELL)
    }
}

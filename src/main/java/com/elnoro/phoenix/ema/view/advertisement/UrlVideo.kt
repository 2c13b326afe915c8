/*
 * Bundles what a video entry carries as an AdItem2 with value equality: an optional Brightcove
 * URI, a videographer, a title, an id, the Ads config, the owning News and the list of video
 * sources. equals compares all seven fields, and hashCode folds the same seven, so equal instances
 * always hash equally.
 */
package com.elnoro.phoenix.ema.view.advertisement

import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.services.api.commons.model.NewsAPI
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads

class UrlVideo(
    val brightcoveVideoUri: String?,
    val videographer: String,
    val title: String,
    val id: String,
    val ads: Ads,
    val news: News,
    val videoSources: List<NewsAPI>
) : AdItem2() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UrlVideo) return false

        if (brightcoveVideoUri != other.brightcoveVideoUri) return false
        if (videographer != other.videographer) return false
        if (title != other.title) return false
        if (id != other.id) return false
        if (ads != other.ads) return false
        if (news != other.news) return false
        // List equality is element by element and depends on order, so the same sources in another
        // order make two videos unequal.
        if (videoSources != other.videoSources) return false

        return true
    }

    override fun hashCode(): Int {
        // Only brightcoveVideoUri is nullable and maps to 0; each later field is combined as
        // result = 31 * result + its hash.
        var result = brightcoveVideoUri?.hashCode() ?: 0
        result = 31 * result + videographer.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + id.hashCode()
        result = 31 * result + ads.hashCode()
        result = 31 * result + news.hashCode()
        result = 31 * result + videoSources.hashCode()
        return result
    }

    override fun toString(): String {
        return "UrlVideo(brightcoveVideoUri=$brightcoveVideoUri, videographer=$videographer, title=$title, id=$id, ads=$ads, news=$news, videoSources=$videoSources)"
    }
}

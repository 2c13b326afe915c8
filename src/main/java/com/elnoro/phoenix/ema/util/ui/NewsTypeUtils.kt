package com.elnoro.phoenix.ema.util.ui

import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.NewsType
import com.elnoro.phoenix.ema.domain.NewsType.IMAGE_STORY_CELL
import com.elnoro.phoenix.ema.domain.NewsType.PHOTOS_STORY_CELL
import com.elnoro.phoenix.ema.domain.NewsType.VIDEO_STORY_CELL

class NewsTypeUtils {

  companion object NewsTypeChecks {

    /**
     * isMediaStoryType
     * Whether the type is a video, photos or image story cell
     * @returns Boolean
     */
    fun isMediaStoryType(type: NewsType?): Boolean =
      type?.name == VIDEO_STORY_CELL.name || type?.name == PHOTOS_STORY_CELL.name || type?.name == IMAGE_STORY_CELL.name

    /**
     * isVideoStoryType
     * Whether the type is a video story cell
     * @returns Boolean
     */
    fun isVideoStoryType(type: NewsType?) = type?.name == VIDEO_STORY_CELL.name

    /**
     * hasVideoOrStreamLead
     * Determine if the passed news object has an associated video asset
     * @returns Boolean
     */
    fun hasVideoOrStreamLead(news: News?): Boolean {
      // Only the first lead item that is a stream or videoIngest asset is needed.
      val videoLead = news?.leadItems?.firstOrNull { it.assetType == "stream" || it.assetType == "videoIngest" }
      val videoAsset = news?.assetType == "videoIngest"

      // A null news object yields false.
      return videoAsset || videoLead != null
    }
  }
}

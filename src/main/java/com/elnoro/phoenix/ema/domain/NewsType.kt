/*
 * Enumerates the item kinds; News.isImageOrVideoType treats four of them as image or video.
 */
package com.elnoro.phoenix.ema.domain

enum class NewsType {
    SIMPLE_STORY_CELL,
    VIDEO_STORY_CELL,
    PHOTOS_STORY_CELL,
    IMAGE_STORY_CELL,
    SIMPLE_ITEM,
    TOP_STORY_CELL,
    MORE_STORY_CELL,
    AD_STORY_CELL
}

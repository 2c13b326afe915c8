package com.elnoro.phoenix.ema.domain.analytics

import android.os.Parcel
import android.os.Parcelable
import com.elnoro.phoenix.ema.domain.News

/**
 * The story a paywall or purchase screen was opened from, handed on for analytics.
 */
data class NewsAnalyticsPayload(val storyId: String = "") : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(storyId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NewsAnalyticsPayload> = object : Parcelable.Creator<NewsAnalyticsPayload> {
            // A null read from the parcel becomes an empty string, the same as the default
            // storyId.
            override fun createFromParcel(parcel: Parcel) = NewsAnalyticsPayload(parcel.readString().orEmpty())

            override fun newArray(size: Int): Array<NewsAnalyticsPayload?> = arrayOfNulls(size)
        }
    }
}

/**
 * A story with a null id gives an empty storyId.
 */
fun News.toAnalyticsPayload(): NewsAnalyticsPayload = NewsAnalyticsPayload(id.orEmpty())

/**
 * The story's access tags as one comma-separated value; none gives an empty string.
 */
fun News.getAccessTagsForAnalytics(): String = accessTags.orEmpty().joinToString(",")

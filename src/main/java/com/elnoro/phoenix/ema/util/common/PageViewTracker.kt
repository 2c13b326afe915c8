/*
 * Reports a story view to Apptentive as one of three engagement events, chosen by the story's
 * section.
 */
package com.elnoro.phoenix.ema.util.common

import android.content.Context
import com.apptentive.android.sdk.Apptentive
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.domain.News
import com.miamiherald.droid.dolphinsfball.R

object PageViewTracker {

    /**
     * Does nothing when the context or the story is null. Section names are compared
     * case-insensitively, and the featured-videos check runs first, so a story whose section
     * matches both names is reported as a video page. Any other section is reported as the plain
     * story event.
     */
    fun trackStoryView(currentStory: News?, context: Context?) {
        context?.let {
            currentStory?.let {
                context.let { context ->
                    if (currentStory.showsInSection.equals(context.getString(R.string.featured_videos_section), true)) {
                        Apptentive.engage(context, "view_video_page")
                    } else if (currentStory.showsInSection.equals(PhoenixApplication.homeSectionName, true)) {
                        Apptentive.engage(context, "view_story_page_mssf")
                    } else {
                        Apptentive.engage(context, "view_story_page")
                    }
                }
            }
        }
    }
}

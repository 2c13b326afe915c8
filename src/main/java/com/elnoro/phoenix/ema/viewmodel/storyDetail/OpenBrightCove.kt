/*
 * StoryEvent bundling video details, ads and story metadata; the URI uses an Arrow Option, while
 * the video id, ads, publication and storyId are nullable.
 */
package com.elnoro.phoenix.ema.viewmodel.storyDetail

import arrow.core.Option
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads

data class OpenBrightCove(val brightCoveVideoId: String?, val brightCoveVideoUri: Option<String>, val ads: Ads?, val videographer: String, val title: String, val id: String, val publication: String?, val storyId: String?) : StoryEvent()

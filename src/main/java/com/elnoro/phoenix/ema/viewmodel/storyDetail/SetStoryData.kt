package com.elnoro.phoenix.ema.viewmodel.storyDetail

import com.elnoro.phoenix.ema.services.api.config.model.response.Ads

/**
 * An event to set story data
 *
 * @property ads Ads data
 * @property isSubscriber Whether the user is a subscriber
 */
data class SetStoryData(val ads: Ads?, val isSubscriber: Boolean) : StoryEvent()

/*
 * StoryEvent pairing an Ads config with an integer height; equality compares both.
 */
package com.elnoro.phoenix.ema.viewmodel.storyDetail

import com.elnoro.phoenix.ema.services.api.config.model.response.Ads

data class OnContentPageFinished(val ads: Ads, val height: Int) : StoryEvent()

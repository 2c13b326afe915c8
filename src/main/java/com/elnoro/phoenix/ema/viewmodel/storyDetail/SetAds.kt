package com.elnoro.phoenix.ema.viewmodel.storyDetail

import com.elnoro.phoenix.ema.services.api.config.model.response.Ads

/**
 * An event to set Ads data
 *
 * @property ads Ads data
 */
data class SetAds(val ads: Ads) : AdEvent()

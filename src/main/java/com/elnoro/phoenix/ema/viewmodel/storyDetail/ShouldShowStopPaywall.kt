package com.elnoro.phoenix.ema.viewmodel.storyDetail

import arrow.core.Option

/**
 * An event telling whether the stop paywall should be shown for a story.
 *
 * @property isShown Whether or not the paywall is shown.
 */
data class ShouldShowStopPaywall(val isShown: Boolean, val newsId:String, val appAccessTags:String, val type: Option<PaywallType>) : PanelEvent()

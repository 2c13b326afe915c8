package com.elnoro.phoenix.ema.viewmodel.storyDetail

/**
 * An event to override the stop panel with a paywall.
 *
 * @property type The type of paywall to show. See [PaywallType].
 */
data class OverrideStopPanel(val type: PaywallType) : PanelEvent()

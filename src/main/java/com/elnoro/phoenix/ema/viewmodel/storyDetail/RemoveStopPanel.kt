/*
 * Panel event that removes the stop panel; refreshNewsDetails defaults to false.
 */
package com.elnoro.phoenix.ema.viewmodel.storyDetail

data class RemoveStopPanel(val refreshNewsDetails: Boolean = false) : PanelEvent()

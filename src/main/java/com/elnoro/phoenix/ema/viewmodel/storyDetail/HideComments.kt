/*
 * Panel event with no data, so every use is the same singleton instance.
 */
package com.elnoro.phoenix.ema.viewmodel.storyDetail

object HideComments : PanelEvent()

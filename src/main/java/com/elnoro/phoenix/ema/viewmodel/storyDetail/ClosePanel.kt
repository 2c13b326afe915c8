package com.elnoro.phoenix.ema.viewmodel.storyDetail

/**
 * An event to close the panel.
 */
object ClosePanel : PanelEvent()

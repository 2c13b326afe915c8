package com.elnoro.phoenix.ema.viewmodel.storyDetail

/**
 * Events for the story detail panel.
 */
sealed class PanelEvent

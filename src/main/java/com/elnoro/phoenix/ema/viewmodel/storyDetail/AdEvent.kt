/*
 * Sealed root of the events that the story detail view model publishes.
 */
package com.elnoro.phoenix.ema.viewmodel.storyDetail

sealed class AdEvent

/*
 * Sealed root for story events such as SetGallery and SetStoryData.
 */
package com.elnoro.phoenix.ema.viewmodel.storyDetail

sealed class StoryEvent

package com.elnoro.phoenix.ema.view.advertisement

/**
 * An item of a story that its link opens: an inline picture, a phone or text link, or a video.
 */
abstract class AdItem2

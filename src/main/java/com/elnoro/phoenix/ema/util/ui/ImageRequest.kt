/*
 * Pairs an image URL with the ImageView it renders into.
 */
package com.elnoro.phoenix.ema.util.ui

import android.widget.ImageView

class ImageRequest(val url: String, val container: ImageView) : ViewTarget<ImageView>()

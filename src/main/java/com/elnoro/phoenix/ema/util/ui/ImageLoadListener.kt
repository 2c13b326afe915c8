/*
 * Glide listener for non-GIF image loads: either outcome hides the progress bar, and success also
 * passes the bitmap height, then width, to the layout callback before showing the image.
 */
package com.elnoro.phoenix.ema.util.ui

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class ImageLoadListener(private val disableLeadAssetProgressBar: () -> Unit, private val transformLeadImageView: (Int, Int) -> Unit, private val request: ImageRequest) :
  RequestListener<Drawable> {
  override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
    disableLeadAssetProgressBar()
    // Returning false lets Glide show the error drawable on the target.
    return false
  }

  override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
    resource as BitmapDrawable
    disableLeadAssetProgressBar()
    transformLeadImageView(resource.bitmap.height, resource.bitmap.width)
    request.container.setImageDrawable(resource)
    // Returning true stops Glide from setting the image itself, since the line above already did
    // that.
    return true
  }
}

/*
 * Loads remote images into ImageViews through Glide, every request sharing a placeholder, error
 * drawable, center crop, RGB_565 decoding and full disk caching. GIF URLs load plainly and hide
 * the progress bar at once; others go through ImageLoadListener, which hides it and reports
 * dimensions when loading ends. loadBlurred adds a half-size thumbnail and a blur.
 */
package com.elnoro.phoenix.ema.util.ui

import android.widget.ImageView
import arrow.core.Either
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import jp.wasabeef.glide.transformations.BlurTransformation
import com.miamiherald.droid.dolphinsfball.R

object ImageProvider : ViewRenderer<ImageView, ImageRequest> {
  private fun buildRequest(request: ImageRequest) =
    Glide.with(request.container.context)
      .load(request.url)
      .apply(
        RequestOptions()
          .placeholder(R.drawable.ic_cellplaceholder)
          .error(R.drawable.ic_cellplaceholder)
          .centerCrop()
          .format(DecodeFormat.PREFER_RGB_565)
          .diskCacheStrategy(DiskCacheStrategy.ALL)
      )

  fun load(context: ImageRequest) {
    buildRequest(context)?.into(context.container)
  }

  private fun loadAndDisableProgressBar(request: ImageRequest, disableLeadAssetProgressBar: () -> Unit) {
    load(request)
    disableLeadAssetProgressBar()
  }

  private fun loadWithListener(request: ImageRequest, disableLeadAssetProgressBar: () -> Unit, transformLeadImageView: (Int, Int) -> Unit) {
    // dontTransform drops the center crop, so the listener gets the bitmap at its decoded size.
    buildRequest(request)?.apply(RequestOptions().dontTransform())?.run {
      listener(ImageLoadListener(disableLeadAssetProgressBar, transformLeadImageView, request))?.into(request.container)
    }
  }

  fun materialize(context: ImageRequest, disableLeadAssetProgressBar: () -> Unit, transformLeadImageView: (Int, Int) -> Unit) {
    // Each branch is a deferred action; fold unwraps the chosen one and invoke runs it, so a URL
    // like .../clip.gif?w=300 takes the plain path.
    return Either.cond(
      context.url.contains(".gif"),
      { { loadAndDisableProgressBar(context, disableLeadAssetProgressBar) } },
      { { loadWithListener(context, disableLeadAssetProgressBar, transformLeadImageView) } }
    ).fold({ it }, { it }).invoke()
  }

  fun loadBlurred(context: ImageRequest) {
    buildRequest(context)?.thumbnail(0.5f)?.apply(RequestOptions.bitmapTransform(BlurTransformation(60)))?.into(context.container)
  }
}

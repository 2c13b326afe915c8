package com.elnoro.phoenix.ema.util.ui

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * A web view that can tell whether its chrome client is showing a video in full screen.
 */
class VideoEnabledWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : WebView(context, attrs) {

    private var videoEnabledWebChromeClient: VideoEnabledWebChromeClient? = null

    fun isCustomViewShowing() = videoEnabledWebChromeClient?.isVideoFullscreen() == true

    override fun setWebChromeClient(client: WebChromeClient?) {
        // Any other client type leaves the field null, so isCustomViewShowing then reports false.
        videoEnabledWebChromeClient = client as? VideoEnabledWebChromeClient
        super.setWebChromeClient(client)
    }
}

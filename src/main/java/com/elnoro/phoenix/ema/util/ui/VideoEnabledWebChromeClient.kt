package com.elnoro.phoenix.ema.util.ui

import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient

/**
 * Shows a web page's video in full screen: the video view the page hands over goes into
 * videoLayout while nonVideoLayout is hidden, and back again when the video leaves full screen.
 */
class VideoEnabledWebChromeClient(
    private val nonVideoLayout: View,
    private val videoLayout: ViewGroup
) : WebChromeClient() {

    /**
     * Told true when a video enters full screen and false when it leaves.
     */
    interface ToggledFullscreenListener {
        fun toggledFullscreen(fullscreen: Boolean)
    }

    private var toggledFullscreenListener: ToggledFullscreenListener? = null
    private var videoView: View? = null
    private var videoViewCallback: CustomViewCallback? = null

    /**
     * Only one listener is held. Changes that happen before it is set are not reported.
     */
    fun setToggledFullscreenListener(listener: ToggledFullscreenListener) {
        toggledFullscreenListener = listener
    }

    /**
     * Full screen holds exactly while videoView holds the view the page handed over.
     */
    fun isVideoFullscreen() = videoView != null

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        videoView = view
        // Kept so the hide path can tell the page that the video left full screen.
        videoViewCallback = callback
        nonVideoLayout.visibility = View.INVISIBLE
        // MATCH_PARENT makes the video fill videoLayout.
        videoLayout.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        videoLayout.visibility = View.VISIBLE
        toggledFullscreenListener?.toggledFullscreen(true)
    }

    override fun onHideCustomView() {
        // Does nothing when no video is shown, so a second hide, or a back press after one,
        // changes nothing.
        videoView?.let {
            videoLayout.visibility = View.INVISIBLE
            videoLayout.removeView(it)
            nonVideoLayout.visibility = View.VISIBLE
            videoViewCallback?.onCustomViewHidden()
            videoView = null
            videoViewCallback = null
            toggledFullscreenListener?.toggledFullscreen(false)
        }
    }

    /**
     * Leaves full screen; true when the back press was used for that.
     */
    fun onBackPressed(): Boolean = isVideoFullscreen().also { if (it) onHideCustomView() }
}

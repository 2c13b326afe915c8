/*
 * Opens a URI in the app's own WebViewActivity, passing the URL and title as extras, by
 * implementing CustomTabsConnection.FallbackOpener.
 */
package com.elnoro.phoenix.ema.util.inappbrowser

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.miamiherald.droid.dolphinsfball.R

class WebViewLauncher: CustomTabsConnection.FallbackOpener {
    /**
     * Opens the given uri in the in-app web view
     */
    override fun openFallback(activity: Activity, uri: Uri, title: String) {
        val launch = Intent(activity, WebViewActivity::class.java).apply {
            putExtra(WebViewActivity.EXTRA_URL, uri.toString())
            putExtra(WebViewActivity.EXTRA_TITLE, title)
        }

        activity.run {
            startActivity(launch)
            // Must follow startActivity so that the slide-up entry animation applies to this
            // transition.
            overridePendingTransition(R.anim.slide_up, R.anim.no_change)
        }
    }
}

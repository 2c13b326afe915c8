/*
 * Opens URLs in a Custom Tab with slide-up and slide-down animations, and falls back to
 * WebViewLauncher when no Custom Tabs browser exists. One shared connection serves every activity
 * through bind and unbind.
 */
package com.elnoro.phoenix.ema.util.inappbrowser

import android.app.Activity
import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import com.miamiherald.droid.dolphinsfball.R

object CustomTabsLauncher {
    private var connection = CustomTabsConnection()

    /**
     * Set by launchUrl; reading it before that throws UninitializedPropertyAccessException.
     */
    lateinit var customTabsIntent: CustomTabsIntent

    fun bind(activity: Activity) {
        connection.connect(activity)
    }

    fun unbind(activity: Activity) {
        connection.disconnect(activity)
    }

    private fun buildIntent(context: Context) {
        val builder = CustomTabsIntent.Builder()
        builder.addDefaultShareMenuItem()
        builder.enableUrlBarHiding()
        builder.setShowTitle(true)
        builder.setStartAnimations(context, R.anim.slide_up, R.anim.no_change)
        builder.setExitAnimations(context, R.anim.no_change, R.anim.slide_down)

        customTabsIntent = builder.build()
    }

    /**
     * The intent is rebuilt on every call, and context must be an Activity or the cast throws
     * ClassCastException.
     */
    fun launchUrl(url: String, context: Context, title: String = "") {
        buildIntent(context)
        CustomTabsConnection.openCustomTabOrFallback(context as Activity, customTabsIntent, Uri.parse(url), WebViewLauncher(), title)
    }
}

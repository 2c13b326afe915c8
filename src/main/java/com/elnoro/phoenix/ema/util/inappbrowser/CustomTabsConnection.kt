/*
 * Binds to the Custom Tabs service of the browser package that CustomTabsHelper picks, and holds
 * the client while the binding lasts. connect hands this instance to CustomTabsConnection2 as the
 * service connection, and onConnected and onDisconnected set and clear the client. The companion
 * launches a prepared CustomTabsIntent in that browser, or passes the URI to a fallback.
 */
package com.elnoro.phoenix.ema.util.inappbrowser

import android.app.Activity
import android.net.Uri
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection

class CustomTabsConnection : CustomTabsConnectionCallback {

    private var client: CustomTabsClient? = null
    private var serviceConnection: CustomTabsServiceConnection? = null

    private var listener: ConnectionListener? = null

    fun connect(activity: Activity) {
        // A client that is already set means a live binding exists, so no second bind is made.
        if (client != null) return
        // If no Custom Tabs browser is installed, nothing is bound and client stays null.
        val packageName = CustomTabsHelper.getPackageNameToUse(activity) ?: return
        serviceConnection = CustomTabsConnection2(this)
        CustomTabsClient.bindCustomTabsService(activity, packageName, serviceConnection)
    }

    fun disconnect(activity: Activity) {
        val connection = serviceConnection
        if (connection != null) {
            activity.unbindService(connection)
            client = null
            serviceConnection = null
        }
    }

    override fun onConnected(client: CustomTabsClient) {
        this.client = client
        // Warms up the browser process right after binding, with flags set to 0.
        client.warmup(0)
        listener?.onConnected()
    }

    override fun onDisconnected() {
        client = null
        listener?.onDisconnected()
    }

    interface ConnectionListener {
        fun onDisconnected()
        fun onConnected()
    }

    interface FallbackOpener {
        fun openFallback(activity: Activity, uri: Uri, title: String)
    }

    companion object {
        fun openCustomTabOrFallback(activity: Activity, customTabsIntent: CustomTabsIntent, uri: Uri, fallback: FallbackOpener?, title: String) {
            val packageName = CustomTabsHelper.getPackageNameToUse(activity)

            // With no Custom Tabs browser, the URI goes to the fallback, and nothing opens when
            // fallback is null; otherwise the intent is pinned to that package before launch.
            if (packageName == null) {
                if (fallback != null) fallback.openFallback(activity, uri, title)
            } else {
                customTabsIntent.intent.setPackage(packageName)
                customTabsIntent.launchUrl(activity, uri)
            }
        }
    }
}

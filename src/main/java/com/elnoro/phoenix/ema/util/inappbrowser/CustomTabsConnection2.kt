/*
 * Forwards Custom Tabs service connect and disconnect events to a weakly held callback, so this
 * connection does not keep the callback's owner alive.
 */
package com.elnoro.phoenix.ema.util.inappbrowser

import android.content.ComponentName
import java.lang.ref.WeakReference

class CustomTabsConnection2(connectionCallback: CustomTabsConnectionCallback) : androidx.browser.customtabs.CustomTabsServiceConnection() {

    /**
     * Once the callback has been garbage-collected, get() returns null and both events are
     * silently dropped.
     */
    private val callbackReference: WeakReference<CustomTabsConnectionCallback?> = WeakReference(connectionCallback)

    override fun onCustomTabsServiceConnected(name: ComponentName, client: androidx.browser.customtabs.CustomTabsClient) {
        callbackReference.get()?.onConnected(client)
    }

    override fun onServiceDisconnected(name: ComponentName) {
        callbackReference.get()?.onDisconnected()
    }

}

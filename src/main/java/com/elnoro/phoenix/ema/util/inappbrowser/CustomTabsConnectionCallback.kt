/*
 * Receives the Custom Tabs client when the service binds, and a notice when it unbinds.
 */
package com.elnoro.phoenix.ema.util.inappbrowser

interface CustomTabsConnectionCallback {
    fun onConnected(client: androidx.browser.customtabs.CustomTabsClient)
    fun onDisconnected()
}

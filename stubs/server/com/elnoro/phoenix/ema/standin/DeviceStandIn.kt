package com.elnoro.phoenix.ema.standin

import android.provider.Settings
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * Stand-in for what a device has before any app starts and Robolectric leaves out: its id
 * (Settings.Secure.ANDROID_ID), given before Robolectric creates the application, so that the app's
 * own start (the support SDK's registration) finds it. Robolectric loads it from
 * src/test/resources/META-INF/services for the start command and every test.
 */
class DeviceStandIn : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        // The same id on every run, unlike a device's ANDROID_ID.
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "5f3a1c9e7b2d4860")
    }
}

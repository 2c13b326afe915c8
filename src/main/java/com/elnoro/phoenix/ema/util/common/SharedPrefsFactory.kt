/*
 * Creates SharedPrefs wrappers, either from a named private preferences file or from an existing
 * SharedPreferences, with the same commit flag default of false.
 */
package com.elnoro.phoenix.ema.util.common

import android.content.Context
import android.content.SharedPreferences

object SharedPrefsFactory {

    fun createPreferences(context: Context, preferenceName: String, commitImmediately: Boolean = false): SharedPrefs {
        // MODE_PRIVATE keeps the file readable only by this app, and Android returns the same
        // SharedPreferences instance for the same name.
        val preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE)
        return SharedPrefs(preferences, commitImmediately)
    }

    fun wrapPreferences(preferences: SharedPreferences, commitImmediately: Boolean = false): SharedPrefs = SharedPrefs(preferences, commitImmediately)
}

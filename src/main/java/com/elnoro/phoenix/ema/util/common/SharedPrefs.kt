/*
 * Wraps a SharedPreferences with typed reads and writes for Int, Boolean and String values. Each
 * write opens its own editor. It either applies the editor asynchronously or commits it
 * synchronously, depending on a flag fixed at construction. Values of other types are logged and
 * not stored.
 */
package com.elnoro.phoenix.ema.util.common

import android.content.SharedPreferences
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService

/**
 * When commitImmediately is true, every putValue blocks on the disk write. When it is false, the
 * in-memory value changes at once and the disk write finishes in the background.
 */
class SharedPrefs(val preferences: SharedPreferences, val commitImmediately: Boolean = false) {

    /**
     * Reads a value of the types putValue writes; a missing key reads as false, 0 or "".
     */
    inline fun <reified T> getValue(key: String): T = when (T::class) {
        Boolean::class -> preferences.getBoolean(key, false)
        Int::class -> preferences.getInt(key, 0)
        else -> preferences.getString(key, "")
    } as T

    /**
     * Chooses the branch by the value's runtime type, so a null, Long, Float or any other type
     * writes nothing and only logs an error. The Boolean that commit returns is not passed back to
     * the caller.
     */
    fun putValue(key: String, value: Any?) {
        when (value) {
            is Int -> {
                val editor = preferences.edit()
                editor.putInt(key, value)

                if (!commitImmediately) {
                    editor.apply()
                } else {
                    editor.commit()
                }
            }

            is Boolean -> {
                val editor = preferences.edit()
                editor.putBoolean(key, value)

                if (!commitImmediately) {
                    editor.apply()
                } else {
                    editor.commit()
                }
            }

            is String -> {
                val editor = preferences.edit()
                editor.putString(key, value)

                if (!commitImmediately) {
                    editor.apply()
                } else {
                    editor.commit()
                }
            }

            else -> {
                LogEntriesService.instance.logError(getLogTag(), "Setting value in SharedPreferences", "Unsupported operation for $value")
            }
        }
    }
}

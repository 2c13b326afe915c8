package com.elnoro.phoenix.ema.util.common

import android.content.SharedPreferences
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService

/**
 * When commitImmediately is true, writes block until they reach disk and run through commit;
 * otherwise apply writes asynchronously.
 */
class SharedPrefs(val sharedPreferences: SharedPreferences, val commitImmediately: Boolean = false) {

    /**
     * Only Int, Boolean and String are stored; any other type, including null, is logged and
     * nothing is written.
     */
    fun putValue(key: String, value: Any?) {
        when (value) {
            is Int -> {
                val editor = sharedPreferences.edit()
                editor.putInt(key, value)

                if (!commitImmediately) {
                    editor.apply()
                } else {
                    editor.commit()
                }
            }

            is Boolean -> {
                val editor = sharedPreferences.edit()
                editor.putBoolean(key, value)

                if (!commitImmediately) {
                    editor.apply()
                } else {
                    editor.commit()
                }
            }

            is String -> {
                val editor = sharedPreferences.edit()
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

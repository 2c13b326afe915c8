/*
 * Shared Rx error callback that sends each throwable to the console error logger under the
 * SettingsViewModel tag, with an empty message when the throwable has none.
 */
package com.elnoro.phoenix.ema.viewmodel.settings

import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import io.reactivex.functions.Consumer

class ErrorLogger private constructor(): Consumer<Throwable> {

    override fun accept(t: Throwable) {
        LogEntriesService.instance.consoleErrorLogger("SettingsViewModel", t.message ?: "", t)
    }

    companion object {
        val instance = ErrorLogger()
    }

}

/*
 * Passes every HTTP log line from OkHttp's logging interceptor to the LogEntries service's console
 * logger, together with the tag from getLogTag.
 */
package com.elnoro.phoenix.ema.logging

import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.util.common.getLogTag
import okhttp3.logging.HttpLoggingInterceptor

class HttpLogger: HttpLoggingInterceptor.Logger {
    override fun log(message: String) {
        LogEntriesService.instance.consoleLogger.invoke(
            getLogTag(),
            message
        )
    }
}

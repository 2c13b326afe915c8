/*
 * Formats log messages and sends them to a remote logger on the io scheduler, without waiting for
 * the result. One shared instance holds a lazily created logger and memoized formatters. Event
 * lines carry a per-device identifier and the current section context. For an exception whose
 * cause is an HTTP error, any error body is added as a RESPONSE pair. Most methods subscribe
 * themselves; networkError returns its Completable for the caller to subscribe.
 */
package com.elnoro.phoenix.ema.services.logentries

import android.util.Log

import arrow.syntax.function.memoize

import com.logentries.logger.AndroidLogger
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.rx.RxSchedulers
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.miamiherald.droid.dolphinsfball.R

import io.reactivex.Completable

import retrofit2.HttpException

class LogEntriesService private constructor() {

    companion object {
        /**
         * The private constructor means this is the only instance.
         */
        val instance = LogEntriesService()
    }

    /**
     * Created on the first log call, so the application context must be set by then.
     */
    private val logger by lazy {
        AndroidLogger.createInstance(PhoenixApplication.appContext, true, false, false, null, 0, "YOUR_LOGENTRIES_TOKEN", true)        }

    /**
     * Memoized per className, so each class name's prefix is built once and reused.
     */
    private val errorIn: (String) -> String = { className: String ->
        "Error in $className."
    }.memoize()

    private val logEntriesMessage: (String, String, String) -> String = { className: String, logMsg: String, errorMsg: String ->
        "${errorIn(className)} $logMsg Error Message: $errorMsg"
    }.memoize()

    /**
     * Takes no arguments and is memoized, so the device id and app name are read once and fixed
     * for the process.
     */
    private val uniqueIdentifier: () -> String = {
        "${AndroidCommons.getDeviceId(PhoenixApplication.appContext)}-${PhoenixApplication.appContext.getString(R.string.app_name)}"
    }.memoize()

    /**
     * Built on every call, so the section values shown are those current at that call.
     */
    private val contextInformation: (String) -> String = { className: String ->
        "${AndroidCommons.sectionNameByIdFn(PhoenixApplication.currentSectionId, "")}-${AndroidCommons.sectionTypeFn(PhoenixApplication.currentSectionId)}-${AndroidCommons.sectionContentTypeFn(PhoenixApplication.currentSectionId)}-$className"
    }

    /**
     * The message is built at once, but nothing is sent until the caller subscribes. Memoizing by
     * (className, errorMsg) returns the same Completable for repeated arguments.
     */
    val networkError = { className: String, errorMsg: String ->
        val errorMessage = logEntriesMessage(className, "Failed to Get Network.", errorMsg)
        Completable.fromAction {
            logger.log(errorMessage)
        }.subscribeOn(RxSchedulers.io())
    }.memoize()

    /**
     * Console logger; does nothing with its arguments.
     */
    val consoleLogger: (String, String) -> Unit = { tag, logMsg ->
    }

    // Console error logger; does nothing with its arguments.
    val consoleErrorLogger: (String, String, Throwable) -> Unit = { tag, errorMessage, err ->
    }

    /**
     * enum class SubscriptionKeys defines the keys used for
     * logging subscription information
     */
    enum class SubscriptionKeys {
        EVENT,
        ERROR,
        OBJECT,
        RESPONSE
    }

    fun logException(className: String, error: Throwable, vararg pairs: Pair<SubscriptionKeys, String>) {
        // Only the cause is checked, so an HttpException passed directly as error gets no RESPONSE
        // pair.
        if (error.cause is HttpException) {
            val response = (error.cause as HttpException).response()
            val errorBody = response?.errorBody()?.string()

            // With no readable error body, only the caller's pairs are logged.
            when (errorBody) {
                null -> logEvent(className, *pairs)
                else -> {
                    val formattedErrorBodyPair = Pair(SubscriptionKeys.RESPONSE, errorBody)
                    // The body pair goes last, so (EVENT, "load") yields [EVENT-load,
                    // RESPONSE-<body>].
                    val allPairs = arrayOf(*pairs, formattedErrorBodyPair)
                    logEvent(className, *allPairs)
                }
            }
        } else {
            logEvent(className, *pairs)
        }
    }

    /**
     * Logs a expose event with parameters seperated by hyphen
     * @param className
     * @param pairs a Pair reflecting a Field/Value
     */
    fun logEvent(className: String, vararg pairs: Pair<SubscriptionKeys, String>) {
        // Each pair becomes KEY-value, and the list prints as "[EVENT-load, ERROR-x]". The whole
        // line becomes "[<id>]-[<context>]-[EVENT-load, ERROR-x]".
        val parameters = pairs.map { "${it.first}-${it.second}" }
        val logMessage = "[${uniqueIdentifier()}]-[${contextInformation(className)}]-$parameters"
        Completable.fromAction {
            logger.log(logMessage)
        }.subscribeOn(RxSchedulers.io()).subscribe()
    }

    fun logError(className: String, errorType: String, errorMsg: String) {
        val errorMessage = logEntriesMessage(className, errorType, errorMsg)
        Completable.fromAction {
            logger.log(errorMessage)
        }.subscribeOn(RxSchedulers.io()).subscribe()

        // Unlike the remote send, this logcat write happens at once on the calling thread.
        Log.e(className, "$errorType, $errorMsg")
    }

    /**
     * Sends remotely only, without the logcat line that logError adds.
     */
    fun logGoogleAccountMissing(className: String, errorMsg: String) {
        val errorMessage = logEntriesMessage(className, "Google account not found", errorMsg)
        Completable.fromAction {
            logger.log(errorMessage)
        }.subscribeOn(RxSchedulers.io()).subscribe()
    }
}

/*
 * Sealed family of API failures built on GenericException, so a when over ApiException can be
 * exhaustive. The network and timeout cases default their cause to a new RuntimeException, while
 * the HTTP and unexpected cases demand a caller-supplied one.
 */
package com.elnoro.phoenix.ema.exception.api

import com.elnoro.phoenix.ema.exception.GenericException

sealed class ApiException(message: String?, messageId: String, throwable: Throwable) : GenericException(message, messageId, throwable) {
    class NoNetworkConnectionException(
            message: String = "No Network Connection",
            messageId: String = "no_connection_detected",
            throwable: Throwable = RuntimeException()
    ) : ApiException(message, messageId, throwable)

    /**
     * Shares the messageId api_error_detected with the two classes below, so only the type or code
     * tells them apart.
     */
    class HttpException(
        message: String? = "Http Error",
        messageId: String = "api_error_detected",
            val code: String,
        throwable: Throwable
    ) : ApiException(message, messageId, throwable)

    class UnexpectedException(
            message: String = "Unexpected Error",
            messageId: String = "api_error_detected",
            throwable: Throwable
    ) : ApiException(message, messageId, throwable)

    class TimeOutException(
            message: String = "Timeout Error",
            messageId: String = "api_error_detected",
            throwable: Throwable = RuntimeException()
    ) : ApiException(message, messageId, throwable)
}

/*
 * Sealed auth failure on GenericException; its only case, NoUserException, defaults message,
 * messageId and a fresh RuntimeException cause.
 */
package com.elnoro.phoenix.ema.exception.auth

import com.elnoro.phoenix.ema.exception.GenericException

sealed class AuthException(message: String, messageId: String, throwable: Throwable) : GenericException(message, messageId, throwable) {
    class NoUserException(
            message: String = "No user saved",
            messageId: String = "user_missing",
            throwable: Throwable = RuntimeException()
    ) : AuthException(message, messageId, throwable)
}

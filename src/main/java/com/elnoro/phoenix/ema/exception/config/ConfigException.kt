/*
 * Sealed configuration errors on GenericException, one for each incomplete vendor setup. Both
 * cases accept a nullable message and default the cause to a new RuntimeException. Each default
 * messageId is distinct, so the id alone identifies the case.
 */
package com.elnoro.phoenix.ema.exception.config

import com.elnoro.phoenix.ema.exception.GenericException

sealed class ConfigException(message: String?, messageId: String, throwable: Throwable) : GenericException(message, messageId, throwable) {

    class IncompleteExperianConfig(
        message: String? = "Incomplete experian configuration",
        messageId: String = "config_incomplete_experian",
        throwable: Throwable = RuntimeException()
    ) : ConfigException(message, messageId, throwable)

    class IncompleteAdobeConfig(
        message: String? = "Incomplete adobe configuration",
        messageId: String = "config_incomplete_adobe",
        throwable: Throwable = RuntimeException()
    ) : ConfigException(message, messageId, throwable)
}

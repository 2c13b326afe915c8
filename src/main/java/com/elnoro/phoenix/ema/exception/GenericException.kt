/*
 * Open RuntimeException base that carries a messageId string beside message and cause.
 */
package com.elnoro.phoenix.ema.exception

open class GenericException(message: String?, val messageId: String, throwable: Throwable?) : RuntimeException(message, throwable)

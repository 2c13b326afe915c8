/*
 * Exception whose mutable message property defaults to a fixed loading-error text.
 */
package com.elnoro.phoenix.ema.exception

class LoadContentException(override var message: String = "Error loading content") : Exception()

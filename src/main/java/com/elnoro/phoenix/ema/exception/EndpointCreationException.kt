/*
 * Exception whose mutable message property defaults to a fixed text.
 */
package com.elnoro.phoenix.ema.exception

class EndpointCreationException(override var message: String = "Error Creating SectionItemMobileAPI") : Exception()

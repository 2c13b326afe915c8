/*
 * Supplies an empty string as the default for a missing account URL.
 */
package com.elnoro.phoenix.ema.services

object DigitalAccessEmptyString : () -> String {
    override fun invoke(): String  = ""
}

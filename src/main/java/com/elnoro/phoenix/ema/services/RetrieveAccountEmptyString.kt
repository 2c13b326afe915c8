/*
 * Returns an empty string, for use as a default when a value is absent.
 */
package com.elnoro.phoenix.ema.services

object RetrieveAccountEmptyString : () -> String {
    override fun invoke(): String = ""
}

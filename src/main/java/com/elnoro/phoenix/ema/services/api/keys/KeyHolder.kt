/*
 * Exposes one key as a character array, created when the object first loads.
 */
package com.elnoro.phoenix.ema.services.api.keys

object KeyHolder {
    val key = "KEY_PLACEHOLDER".toCharArray()
}

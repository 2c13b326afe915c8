/*
 * Supplies String.getEmptyString() as a no-argument function.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.util.common.getEmptyString

/**
 * Provides an empty string
 */
object EmptyStringProvider : Function0<String> {
    override fun invoke(): String = String.getEmptyString()
}

package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.util.common.getEmptyString

/**
 * Provides an empty string as the fallback provider
 */
object EmptyStringFallbackProvider : Function0<String> {
    /**
     * Same value as EmptyStringProvider, kept as a separate fallback object.
     */
    override fun invoke(): String = String.getEmptyString()
}

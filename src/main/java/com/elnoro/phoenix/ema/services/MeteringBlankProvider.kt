package com.elnoro.phoenix.ema.services

/**
 * Provides blank metering endpoint
 */
object MeteringBlankProvider : Function0<String> {
    /**
     * With no metering URL configured, the request is sent to an empty endpoint instead of failing
     * early.
     */
    override fun invoke(): String = ""
}

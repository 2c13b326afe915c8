package com.elnoro.phoenix.ema.services

/**
 * Provides "" as the fallback value in authenticateFlowable
 */
object AuthenticateFlowableEmpty : Function0<String> {
    /**
     * A literal empty string, not the shared helper used by the other providers.
     */
    override fun invoke(): String = ""
}

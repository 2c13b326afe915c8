package com.elnoro.phoenix.ema.services

/**
 * Provides "" as the fallback value in retrieveAccountFlowable
 */
object RetrieveAccountFlowableEmpty : Function0<String> {
    /**
     * Literal empty string, identical to AuthenticateFlowableEmpty.
     */
    override fun invoke(): String = ""
}

package com.elnoro.phoenix.ema.tryops

import arrow.core.Try

object TryOps {
    /**
     * Unwraps a Try, computing a fallback from the failure's exception instead of throwing it.
     */
    fun <T> Try<T>.getOrElseTry(f: (Throwable) -> T): T {
        return when (this) {
            is Try.Success -> value
            is Try.Failure -> f(exception)
        }
    }
}

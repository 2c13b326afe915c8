/*
 * Returns a Try's success value, or f applied to the failure's exception.
 */
package com.elnoro.phoenix.ema.tryops

import arrow.core.Try

object TryOps {
    fun <T> getOrElseTry(t: Try<T>, f: (Throwable) -> T): T {
        return when (t) {
            is Try.Success -> t.value
            is Try.Failure -> f(t.exception)
        }
    }
}

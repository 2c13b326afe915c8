/*
 * Option helpers that build Some only when a condition holds, or run an action only on an empty
 * Option.
 */
package com.elnoro.phoenix.ema.util.fp.optional

import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.maybe

inline fun <T> Option.Companion.ifThen(f: () -> Boolean, v: () -> T): Option<T> =
    if (f()) Some(v()) else None

fun <T> Option<T>.doIfEmpty(f: () -> Unit): Option<Unit> =
    isEmpty().maybe { f() }

/*
 * Sealed root of these events, so a `when` over HomeEvent can be exhaustive.
 */
package com.elnoro.phoenix.ema.viewmodel.home

sealed class HomeEvent

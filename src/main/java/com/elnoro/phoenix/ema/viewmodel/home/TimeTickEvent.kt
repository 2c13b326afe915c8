package com.elnoro.phoenix.ema.viewmodel.home

/**
 * A minute has passed, so the view refreshes the times it shows.
 */
object TimeTickEvent : HomeEvent()

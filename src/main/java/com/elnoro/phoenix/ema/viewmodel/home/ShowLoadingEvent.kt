package com.elnoro.phoenix.ema.viewmodel.home

/**
 * Asks the view to show its loading indicator; carries no data.
 */
object ShowLoadingEvent : HomeEvent()

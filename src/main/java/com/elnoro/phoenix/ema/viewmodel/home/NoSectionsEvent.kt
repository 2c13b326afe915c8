package com.elnoro.phoenix.ema.viewmodel.home

/**
 * No sections are loaded, so the home screen has nothing to show.
 */
object NoSectionsEvent : HomeEvent()

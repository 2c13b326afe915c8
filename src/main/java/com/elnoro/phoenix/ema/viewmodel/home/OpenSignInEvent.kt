package com.elnoro.phoenix.ema.viewmodel.home

/**
 * The user must sign in before the e-edition can open.
 */
object OpenSignInEvent : HomeEvent()

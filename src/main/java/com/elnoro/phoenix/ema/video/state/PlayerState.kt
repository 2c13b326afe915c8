package com.elnoro.phoenix.ema.video.state

/**
 * Sealed class that represents the state of the player. To change the player state to some valid state use
 * [com.elnoro.phoenix.ema.video.state.VideoViewModel] to request using one of the states below.
 */
sealed class PlayerState

/*
 * Player state posted when the player emits an activity-paused event.
 */
package com.elnoro.phoenix.ema.video.state

object Paused : PlayerState()

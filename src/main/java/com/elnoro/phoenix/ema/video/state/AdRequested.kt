/*
 * Player state posted once ad listeners are registered for an enabled ads configuration.
 */
package com.elnoro.phoenix.ema.video.state

object AdRequested : PlayerState()

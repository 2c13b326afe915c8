/*
 * Player state posted when neither a video id nor a URI is given.
 */
package com.elnoro.phoenix.ema.video.state

object NoVideo : PlayerState()

/*
 * Player state posted when a video is set; until playback completes, StartVideo then carries
 * restartVideo false.
 */
package com.elnoro.phoenix.ema.video.state

object VideoReady : PlayerState()

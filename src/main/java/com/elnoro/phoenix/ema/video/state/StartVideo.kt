package com.elnoro.phoenix.ema.video.state

import com.brightcove.player.model.Video

/**
 * State that carries the video the player should start.
 *
 * @property restartVideo Boolean flag that determines whether to restart the video
 * @property video [com.brightcove.player.model.Video] that this PlayerState represents
 */
data class StartVideo(
        val restartVideo: Boolean,
        val video: Video
): PlayerState()

/*
 * Player state posted on each ad request, carrying the event, section name and ad tag URL.
 */
package com.elnoro.phoenix.ema.video.state

import com.brightcove.player.event.Event

data class DisplayAd(
        val event: Event,
        val sectionName: String?,
        val adTagUrl: String
): PlayerState()

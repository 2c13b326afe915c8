package com.brightcove.ima;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.view.BrightcoveExoPlayerVideoView;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

/**
 * Stand-in for the Brightcove IMA ad plugin (not served by any registry). It plays no ads: it asks the player
 * for no ads requests and has no ad player to give.
 */
public class GoogleIMAComponent {

    public GoogleIMAComponent(BrightcoveExoPlayerVideoView videoView, EventEmitter eventEmitter, boolean useAdRules) {
    }

    public VideoAdPlayer getVideoAdPlayer() {
        return null;
    }
}

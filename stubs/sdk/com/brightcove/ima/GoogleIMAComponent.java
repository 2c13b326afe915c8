package com.brightcove.ima;

import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventType;
import com.brightcove.player.view.BrightcoveExoPlayerVideoView;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

/**
 * Stand-in for the Brightcove IMA ad plugin (not served by any registry). When the player has set a video it
 * asks the app for the pre-roll's ads requests (ADS_REQUEST_FOR_VIDEO, with the video; the app answers with
 * respond). It plays no ads itself; its ad player is the one the IMA SDK makes in the player view.
 */
public class GoogleIMAComponent {

    private final VideoAdPlayer videoAdPlayer;

    public GoogleIMAComponent(BrightcoveExoPlayerVideoView videoView, EventEmitter eventEmitter, boolean useAdRules) {
        videoAdPlayer = ImaSdkFactory.createSdkOwnedPlayer(videoView.getContext(), videoView);
        eventEmitter.on(EventType.DID_SET_VIDEO, event -> eventEmitter.emit(EventType.ADS_REQUEST_FOR_VIDEO, event.properties));
    }

    public VideoAdPlayer getVideoAdPlayer() {
        return videoAdPlayer;
    }
}

package com.brightcove.player.edge;

import android.util.Log;

import com.brightcove.player.model.Video;

/**
 * Stand-in for the Brightcove catalog's callback (the player SDK is not served by any registry): onVideo with
 * the video found, onError with the reason it was not.
 */
public abstract class VideoListener {

    public abstract void onVideo(Video video);

    public void onError(String error) {
        Log.e("Catalog", error);
    }
}

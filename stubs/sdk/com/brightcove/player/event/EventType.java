package com.brightcove.player.event;

/**
 * Stand-in for the Brightcove player's event names (the player SDK is not served by any registry): the ones
 * the app listens for or emits.
 */
public final class EventType {
    public static final String PROGRESS = "progress";
    public static final String DID_SET_VIDEO = "didSetVideo";
    public static final String ACTIVITY_PAUSED = "activityPaused";
    public static final String COMPLETED = "completed";
    public static final String AD_PAUSED = "adPaused";
    public static final String AD_COMPLETED = "adCompleted";
    public static final String AD_BREAK_STARTED = "adBreakStarted";
    public static final String DID_FAIL_TO_PLAY_AD = "didFailToPlayAd";
    public static final String ADS_REQUEST_FOR_VIDEO = "adsRequestForVideo";
    public static final String ENTER_FULL_SCREEN = "enterFullScreen";
    public static final String EXIT_FULL_SCREEN = "exitFullScreen";

    private EventType() {
    }
}

package com.brightcove.player.model;

/**
 * Stand-in for the Brightcove player's delivery types (the player SDK is not served by any registry).
 */
public enum DeliveryType {
    MP4
}

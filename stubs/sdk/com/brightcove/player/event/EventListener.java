package com.brightcove.player.event;

/**
 * Stand-in for the Brightcove player's event listener (the player SDK is not served by any registry).
 */
public interface EventListener {
    void processEvent(Event event);
}

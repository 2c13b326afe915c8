package com.brightcove.player.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Brightcove player's event emitter (the player SDK is not served by any registry): hands
 * each emitted event to the listeners registered for its type, in the order they registered.
 */
public class EventEmitter {
    private final Map<String, List<EventListener>> listeners = new HashMap<>();

    public void on(String type, EventListener listener) {
        List<EventListener> forType = listeners.get(type);
        if (forType == null) {
            forType = new ArrayList<>();
            listeners.put(type, forType);
        }
        forType.add(listener);
    }

    public void emit(String type) {
        emit(type, new HashMap<String, Object>());
    }

    public void emit(String type, Map<String, Object> properties) {
        Event event = new Event(type);
        event.properties.putAll(properties);
        List<EventListener> forType = listeners.get(type);
        if (forType == null) return;
        for (EventListener listener : new ArrayList<>(forType)) {
            listener.processEvent(event);
        }
    }

    /**
     * Answers an event that asked for something. Only the ad plugin asks (for ads requests), and its stand-in
     * plays no ads, so nothing waits for an answer here.
     */
    public void respond(Event event) {
    }
}

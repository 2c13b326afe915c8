package com.brightcove.player.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Brightcove player's video (the player SDK is not served by any registry): its properties
 * (id, name, duration in ms, source url, custom fields), as the catalog read them or as made from a url.
 */
public class Video {

    public static final class Fields {
        public static final String CUSTOM_FIELDS = "customFields";

        private Fields() {
        }
    }

    private final Map<String, Object> properties;

    public Video(Map<String, Object> properties) {
        this.properties = properties;
    }

    public static Video createVideo(String url, DeliveryType deliveryType) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("url", url);
        properties.put("deliveryType", deliveryType);
        return new Video(properties);
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public String getId() {
        return (String) properties.get("id");
    }

    public String getName() {
        return (String) properties.get("name");
    }

    /** The length in milliseconds, 0 when unknown (a video made from a url). */
    public int getDuration() {
        Object duration = properties.get("duration");
        return duration instanceof Integer ? (Integer) duration : 0;
    }
}

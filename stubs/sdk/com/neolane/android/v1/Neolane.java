package com.neolane.android.v1;

/**
 * Stand-in for the Adobe Campaign (Neolane) client settings (the SDK is not served by any registry): keeps the
 * integration key and the two hosts the app sets, which the request runner sends to.
 */
public class Neolane {
    private static final Neolane INSTANCE = new Neolane();

    private String integrationKey;
    private String marketingHost;
    private String trackingHost;

    public static Neolane getInstance() {
        return INSTANCE;
    }

    public void setIntegrationKey(String integrationKey) {
        this.integrationKey = integrationKey;
    }

    public void setMarketingHost(String marketingHost) {
        this.marketingHost = marketingHost;
    }

    public void setTrackingHost(String trackingHost) {
        this.trackingHost = trackingHost;
    }

    /** null until the app has set it. */
    public String getIntegrationKey() {
        return integrationKey;
    }

    public String getMarketingHost() {
        return marketingHost;
    }

    public String getTrackingHost() {
        return trackingHost;
    }
}

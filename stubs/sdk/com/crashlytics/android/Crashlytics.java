package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

/**
 * Stand-in for the Crashlytics crash-report kit (not served by any registry): reports nothing, it writes each
 * logged exception to the device log.
 */
public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "exception not reported (crash-report stand-in)", throwable);
    }

    public static class Builder {
        /**
         * The core passed in is ignored, unlike Crashlytics, which applies its settings.
         */
        public Builder core(CrashlyticsCore core) {
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics();
        }
    }
}

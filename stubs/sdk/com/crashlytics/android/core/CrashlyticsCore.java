package com.crashlytics.android.core;

/**
 * Stand-in for the Crashlytics core settings (not served by any registry); the crash-report stand-in has none
 * to keep.
 */
public class CrashlyticsCore {

    public static class Builder {
        /**
         * The flag is ignored here; in Crashlytics, disabled(true) turns crash reporting off.
         */
        public Builder disabled(boolean disabled) {
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}

package com.brightcove.player;

/**
 * Stand-in for the resource class of the Brightcove player library (not served by any registry): only the
 * colour that the app takes from it, pointed at the platform's own white.
 */
public final class R {
    public static final class color {
        public static final int white = android.R.color.white;
    }
}

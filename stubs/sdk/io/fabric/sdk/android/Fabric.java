package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Fabric kit host (not served by any registry): starts no kit and sends nothing, it notes in
 * the device log which kits the app asked for.
 */
public class Fabric {

    /**
     * Each call gives a new instance, where Fabric returns its one shared instance.
     */
    public static Fabric with(Context context, Object... kits) {
        for (Object kit : kits) {
            Log.i("Fabric", kit.getClass().getSimpleName() + " not started (stand-in)");
        }
        return new Fabric();
    }
}

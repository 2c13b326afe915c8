package app.consent.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the consent SDK's group-change notice (not served by any registry): tells no one, it writes the
 * change of consent groups to the device log.
 */
public class ConsentGroupsUpdater {

    public ConsentGroupsUpdater(Context context) {
    }

    public void updateGroups(String previousGroups, String currentGroups, boolean isCookieUpdate) {
        Log.i("ConsentGroups", "groups " + previousGroups + " -> " + currentGroups + (isCookieUpdate ? " (cookie update)" : ""));
    }
}

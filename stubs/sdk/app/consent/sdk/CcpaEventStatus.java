package app.consent.sdk;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the consent SDK's CCPA event status (not served by any registry): keeps none, it writes to the
 * device log that the CCPA choice changed.
 */
public class CcpaEventStatus {

    public CcpaEventStatus(Context context) {
    }

    public void createEventStatus() {
        Log.i("CcpaEventStatus", "CCPA choice changed");
    }

    public void saveEventStatus() {
    }
}

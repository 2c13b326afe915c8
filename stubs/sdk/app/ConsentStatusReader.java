package app;

import android.content.Context;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the consent SDK's status lookup (not served by any registry): the status of a consent group in
 * the groups that CookieStorage keeps from the consent cookie (1 given, 0 not given, -1 unknown).
 */
public class ConsentStatusReader {
    private final Context context;

    public ConsentStatusReader(Context context) {
        this.context = context;
    }

    public int getConsentStatus(String groupId) {
        String groups = PreferenceManager.getDefaultSharedPreferences(context).getString("optanonCookieConsentGroups", null);
        if (groups == null) return -1;
        try {
            return new JSONObject(groups).optInt(groupId, -1);
        } catch (JSONException e) {
            return -1;
        }
    }
}

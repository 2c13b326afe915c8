/*
 * Parses a JSON cookie payload read from the web page and stores the raw payload, plus the consent
 * groups extracted from it, in the default shared preferences. The previous and new group values
 * then go to ConsentGroupsUpdater, and a CCPA event status can optionally be created. save is the
 * interface entry point and runs saveCookieData with both flags off. getRequestScript and
 * getLegacyScript supply the JavaScript that produces the payload; the legacy script passes it to
 * the evalObj bridge object instead of returning it.
 */
package app.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import app.consent.sdk.CcpaEventStatus;
import app.consent.sdk.ConsentGroupsUpdater;
import app.consent.bridge.GroupsParseResult;
import app.consent.bridge.JsUtils;
import app.consent.bridge.OptanonCookieParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;

/**
 * Parses the consent cookie data and saves the complete cookie and its
 * consent groups into shared preferences.
 */

public class CookieStorage implements ConsentStorage {
    /**
     * Default shared preferences of the given context. They are read for the previous consent
     * groups and written with the new cookie values.
     */
    public final SharedPreferences prefs;
    public Context context;

    public CookieStorage(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public String getRequestScript() {
        // Serializes the cookie data to JSON
        return ("JSON.stringify(" +
                "window.OneTrust.otCookieData)");
    }

    @Override
    public void save(String cookieData) {
        // The interface path never flags a cookie update and never creates a CCPA event status;
        // callers that need either must call saveCookieData directly.
        saveCookieData(cookieData, false, false);
    }

    @Override
    public String getLegacyScript() {
        return "javascript:evalObj.evaluateOptanonCookieData(JSON.stringify(" +
                "window.OneTrust.otCookieData))";
    }

    @Override
    public String getTag() {
        return "OCSPValues";
    }

    /**
     * Blank or null input returns before any preference is touched. A parse failure is only
     * logged, so the raw cookie is still stored, the groups key is written as null (which
     * SharedPreferences treats as a removal), and the group update is skipped.
     */
    public final void saveCookieData(String cookieValues, boolean isCookieUpdate, boolean isCreateEventStatus) {
        if (JsUtils.isBlankOrNull(cookieValues)) return;
        GroupsParseResult parseResult = null;
        try {
            OptanonCookieParser parser = new OptanonCookieParser(cookieValues);
            parseResult = parser.parseGroups();
        } catch (JSONException | UnsupportedEncodingException e) {
            String errorString = "Cookie string = " + cookieValues + " parsing error = ";
            Log.e("OCSPValues", errorString + e.toString());
        }

        // Previous and current consent groups
        String previousGroups = prefs.getString("optanonCookieConsentGroups", null);
        // parseResult stays null when the parser threw, so the groups are taken as absent.
        String currentGroups = parseResult != null ? parseResult.groupsJson : null;

        // Save in shared prefs
        SharedPreferences.Editor editor = prefs.edit();
        Log.i("OCSPValues", "optanon cookie data = " + cookieValues);

        editor.putString("completeOptanonCookie", cookieValues);
        editor.putString("optanonCookieConsentGroups", currentGroups);
        // previousGroups was read before this write, so it still holds the value from the last
        // save.
        editor.apply();

        // The updater runs only when groups were parsed and are non-blank, so it receives the
        // stored old value and the new one.
        if (!JsUtils.isBlankOrNull(currentGroups)) {
            ConsentGroupsUpdater manager = new ConsentGroupsUpdater(context);
            manager.updateGroups(previousGroups, currentGroups, isCookieUpdate);
        }
        // Event-status creation depends only on the flag, not on whether parsing succeeded.
        if (isCreateEventStatus) {
            Log.i("OCSPValues", "Create event status for CCPA changes");
            CcpaEventStatus manager = new CcpaEventStatus(context);
            manager.createEventStatus();
            manager.saveEventStatus();
        }
    }
}

/*
 * Converts IAB 1.0 vendor-consent JSON returned by a page script into the IABConsent_* keys of the
 * default shared preferences. save encodes purposes as a fixed 16-character string and vendors as
 * a string of maxVendorId characters. In both strings each position holds '1' or '0' for the
 * 1-based id at that index. The request script returns the callback's value directly, while the
 * legacy script sends the JSON-stringified result to evalObj.evaluateVendorConsentRequest.
 */
package app.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import app.consent.bridge.JsUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class IabV1Storage implements ConsentStorage {

    public final SharedPreferences prefs;

    public IabV1Storage( Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public void save(String rawString) {
        // Parses the IAB 1.0 consent JSON into "0"/"1" strings per purpose and vendor.
        if (JsUtils.isBlankOrNull(rawString)) return;

        String gdprApplies = null;
        String consentString = null;
        String parsedPurposeConsents = null;
        String parsedVendorConsents = null;
        try {
            JSONObject consentData = new JSONObject(rawString);
            // gdprApplies becomes "1" or "0" when present and null otherwise; putString with null
            // removes that key.
            gdprApplies = (consentData.has("gdprApplies") ? (
                    consentData.getBoolean("gdprApplies") ? "1" : "0") : null);
            consentString = (consentData.has("metadata") ? consentData.getString("metadata") :
                    null);

            if (consentData.has("purposeConsents")) {
                // A new char[16] is all NUL characters, so the replace gives sixteen '0'
                // characters. Purposes that are not listed stay '0'.
                char[] purposeconsentsArray = new String(new char[16]).replace("\0", "0")
                        .toCharArray();

                JSONObject jPurposeObject = consentData.getJSONObject("purposeConsents");

                final Iterator<String> purposekeys = jPurposeObject.keys();

                while (purposekeys.hasNext()) {
                    String key = purposekeys.next();
                    // Keys are 1-based purpose ids. For example, {"1":true,"3":false} sets index 0
                    // to '1' and index 2 to '0', giving "1000000000000000".
                    purposeconsentsArray[Integer.parseInt(key) - 1] = jPurposeObject.getBoolean(key) ? (char) 49 : (char) 48;
                }

                parsedPurposeConsents = new String(purposeconsentsArray);
            }
            if (consentData.has("vendorConsents")) {
                JSONObject jVendorObject = consentData.getJSONObject("vendorConsents");
                // maxVendorId is required whenever vendorConsents is present. If it is missing,
                // getInt throws and the vendor string stays null, while the purpose string already
                // parsed is kept.
                int maxvendorsLength = consentData.getInt("maxVendorId");
                char[] vendorconsentsArray = new String(new char[maxvendorsLength]).replace("\0", "0")
                        .toCharArray();
                final Iterator<String> vendorKeys = jVendorObject.keys();

                while (vendorKeys.hasNext()) {
                    String key = vendorKeys.next();
                    // Example: maxVendorId 5 with {"2":true,"5":true} gives "01001".
                    vendorconsentsArray[Integer.parseInt(key) - 1] = jVendorObject.getBoolean(key) ? (char) 49 : (char) 48;
                }

                parsedVendorConsents = new String(vendorconsentsArray);
            }

        } catch (JSONException e) {
            // After a JSON error, the fields parsed before the failure keep their values and the
            // rest stay null, so they are removed from preferences below.
            Log.e("IABConsentParser", "consent string = " + rawString + " parsing error = " + e
                    .toString());
        }

        SharedPreferences.Editor editor = prefs.edit();
        // The CMP-present flag is written as true even when parsing failed.
        editor.putBoolean("IABConsent_CMPPresent", true);
        editor.putString("IABConsent_SubjectToGDPR", gdprApplies);
        editor.putString("IABConsent_ConsentString", consentString);
        editor.putString("IABConsent_ParsedPurposeConsents", parsedPurposeConsents);
        editor.putString("IABConsent_ParsedVendorConsents", parsedVendorConsents);

        editor.apply();

    }

    @Override
    public String getRequestScript() {
        // The callback returns the consent object itself rather than a JSON string, unlike the
        // legacy script.
        return "javascript:Optanon.getVendorConsentsRequest(function(e) {return  e});";
    }

    @Override
    public String getLegacyScript() {
        return "javascript:evalObj.evaluateVendorConsentRequest(Optanon"
                + ".getVendorConsentsRequest(function(e){return JSON.stringify(e)}));";
    }

    @Override
    public String getTag() {
        return "IAB1.0SPV";
    }
}

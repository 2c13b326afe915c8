/*
 * Parses IAB TCF v2 JSON returned by a page script and writes it into IABTCF_* keys of the default
 * shared preferences. It also lists every stored publisher-restriction key in a separate private
 * preference file, then deletes any leftover IAB 1.0 IABConsent_* keys. save works in two phases:
 * parsing fills local values and holder objects, and a guarded write phase puts them all into one
 * editor. Any missing value in that phase aborts the whole batch. Only the request script is
 * usable, because the legacy script is null.
 */
package app.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import app.consent.bridge.ConsentKeyValue;
import app.consent.bridge.ConsentPair;
import app.consent.bridge.CookieData;
import app.consent.bridge.CookieExtras;
import app.consent.bridge.CustomGroup;
import app.consent.bridge.JsUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses IAB TCF v2 consent data and saves it into
 * `IABTCF_*` shared preferences (CmpSdkID, PurposeConsents, VendorConsents, etc.).
 * The keys of the stored publisher restrictions are also listed in the SDK's internal preferences.
 */
public class IabV2Storage implements ConsentStorage {

    /**
     * Default shared preferences; they receive the IABTCF_* keys and are also the store cleaned of
     * IAB 1.0 keys.
     */
    public final SharedPreferences prefs;
    public Context context;

    public IabV2Storage(Context ctx) {
        context = ctx;
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    @Override
    public String getRequestScript() {
        return "javascript:OneTrust.getVendorConsentsRequestV2(function(result){return result})";
    }

    @Override
    public String getTag() {
        return "IAB2.0SPV";
    }

    @Override
    @Deprecated
    public String getLegacyScript() {
        // No legacy bridge exists for this framework; the interface allows null here.
        return null;
    }

    @Override
    public void save(String data) {
        final String LOGTAG = "IAB2.0SPV";
        final String ERROR_STRING = "failed to save IAB TCF data with exception = ";

        if (JsUtils.isBlankOrNull(data)) {
            return;
        }

        // Holder classes for parse results
        ConsentPair vendor = new ConsentPair();
        // ConsentPair and ConsentKeyValue hold consents in key and legitimate interests in value,
        // for vendors and for purposes.
        ConsentKeyValue purpose = new ConsentKeyValue();
        // The CookieData holder is reused for the publisher: name holds consents, value holds
        // legitimate interests, details holds the custom purposes, and extras holds the
        // restrictions.
        CookieData publisher = new CookieData();
        CustomGroup customPurpose = new CustomGroup();
        CookieExtras extras = new CookieExtras();

        // Parse the JSON data
        String errorString;
        Integer localCmpID = null;
        Integer localCmpVersion = null;
        Integer localGdprApplies = null;
        Integer localPolicyVersion = null;
        String localPublisherCC = null;
        String localTcfStr = null;
        Integer localUseST = null;
        String localSfOptIns = null;
        Integer localPurposeOneTreat = null;
        if (JsUtils.isBlankOrNull(data)) {
            publisher = null;
            purpose = null;
            vendor = null;
        } else {
            try {
                JSONObject json = new JSONObject(data);
                // optInt, optBoolean and optString return 0, false and "" for missing keys. Absent
                // scalar fields are therefore stored as 0 or empty strings; they stay null only
                // when parsing throws first.
                localCmpID = json.optInt("cmpId");
                localCmpVersion = json.optInt("cmpVersion");
                // TCF boolean fields are stored as the ints 1 or 0.
                localGdprApplies = json.optBoolean("gdprApplies") ? 1 : 0;
                String eventStatus = json.optString("eventStatus"); //unused in saving
                boolean isServiceSpecific = json.optBoolean("isServiceSpecific");
                localPolicyVersion = json.optInt("tcfPolicyVersion");
                localPublisherCC = json.optString("publisherCC");
                localTcfStr = json.optString("tcString");
                localUseST = json.optBoolean("useNonStandardStacks") ? 1 : 0;
                localSfOptIns = json.optString("specialFeatureOptins");
                localPurposeOneTreat = json.optBoolean("purposeOneTreatment") ? 1 : 0;
                // When an object is absent its holder becomes null, and the write phase then
                // throws on it, so nothing from this call is saved.
                if (json.has("vendor")) {
                    vendor.key = json.getJSONObject("vendor").optString("consents");
                    vendor.value = json.getJSONObject("vendor").optString("legitimateInterests");
                } else {
                    vendor = null;
                }
                if (json.has("purpose")) {
                    purpose.key = json.getJSONObject("purpose").optString("consents");
                    purpose.value = json.getJSONObject("purpose").optString("legitimateInterests");
                } else {
                    purpose = null;
                }
                if (json.has("publisher")) {
                    publisher.name = json.getJSONObject("publisher").optString("consents");
                    publisher.value = json.getJSONObject("publisher").optString("legitimateInterests");
                    // Only the consents and legitimate-interests strings of customPurpose are
                    // read.
                    if (json.getJSONObject("publisher").has("customPurpose")) {
                        customPurpose.groupId = json.getJSONObject("publisher").getJSONObject("customPurpose").optString("consents");
                        customPurpose.parentId = json.getJSONObject("publisher").getJSONObject("customPurpose").optString("legitimateInterests");
                    }
                    // Without a customPurpose object its holder stays empty, so the custom-purpose
                    // keys are cleared.
                    publisher.details = customPurpose;
                }
                // A missing publisher object fails here as a parse error
                if (json.getJSONObject("publisher").has("restrictions") && json.getJSONObject("publisher").getJSONObject("restrictions").length() > 0) {
                    // Each restriction id is copied with its raw value into extras.values, so an
                    // entry keeps whatever JSON type it had.
                    for (int i = 0; i < json.getJSONObject("publisher").getJSONObject("restrictions").names().length(); i++) {
                        String key1 = json.getJSONObject("publisher").getJSONObject("restrictions").names().get(i).toString();
                        Object key2 = json.getJSONObject("publisher").getJSONObject("restrictions").get(key1);
                        extras.values.put(key1, key2);
                    }
                }
                // extras is attached even when there are no restrictions. After a successful
                // parse, the write phase therefore always records a key list, which may be the
                // empty "[]".
                publisher.extras = extras;
            } catch (JSONException e) {
                // Locals assigned before the failure keep their values; the rest stay null and
                // will make the write phase throw.
                errorString = "failed to parse IAB TCF Data with Exception = ";
                Log.e("IABTCFParser", errorString + e.getMessage());
            } catch (NullPointerException e) {
                errorString = "failed to parse incomplete IAB TCF data with Exception = ";
                Log.e("IABTCFParser", errorString + e.getMessage());
            }
        }
        SharedPreferences.Editor editor = prefs.edit();

        try {
            // Missing values make this fail before anything is applied
            editor.putInt("IABTCF_CmpSdkID", localCmpID);
            editor.putInt("IABTCF_CmpSdkVersion", localCmpVersion);
            editor.putInt("IABTCF_gdprApplies", localGdprApplies);
            editor.putInt("IABTCF_PolicyVersion", localPolicyVersion);
            editor.putInt("IABTCF_PurposeOneTreatment", localPurposeOneTreat);
            editor.putInt("IABTCF_UseNonStandardStacks", localUseST);
            editor.putString("IABTCF_SpecialFeaturesOptIns", localSfOptIns);
            editor.putString("IABTCF_PublisherCC", localPublisherCC);
            editor.putString("IABTCF_PublisherConsent", publisher.name);
            editor.putString("IABTCF_PublisherLegitimateInterests", publisher.value);
            editor.putString("IABTCF_PublisherCustomPurposesConsents", publisher.details.groupId);
            editor.putString("IABTCF_PublisherCustomPurposesLegitimateInterests", publisher.details.parentId);
            editor.putString("IABTCF_PurposeConsents", purpose.key);
            editor.putString("IABTCF_PurposeLegitimateInterests", purpose.value);
            editor.putString("IABTCF_TCString", localTcfStr);
            editor.putString("IABTCF_VendorConsents", vendor.key);
            editor.putString("IABTCF_VendorLegitimateInterests", vendor.value);

            // extras is null only when parsing stopped before it was attached.
            if (publisher.extras != null) {
                JSONArray restrictionsKeys = new JSONArray();
                for (String key : publisher.extras.values.keySet()) {
                    String value = publisher.extras.values.get(key).toString();
                    // Restriction id "1" becomes the key "IABTCF_PublisherRestrictions1", and its
                    // value is stored in its toString form.
                    String restrictionKey = "IABTCF_PublisherRestrictions" + key.toString();
                    editor.putString(restrictionKey, value);
                    restrictionsKeys.put(restrictionKey);
                    Log.d("IAB2.0SPV", "restrictions" + restrictionKey);
                }
                // The key list goes into a separate private preference file. For example, ids 1
                // and 3 give ["IABTCF_PublisherRestrictions1","IABTCF_PublisherRestrictions3"]. It
                // is applied before the main editor.
                SharedPreferences pref = context.getSharedPreferences(
                        "com.onetrust.otpublisherssdk.Internal.preference",
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor prefsEditor = pref.edit();
                prefsEditor.putString("OT_IAB2_RESTRICTIONS_KEYS", restrictionsKeys.toString()).apply();
            }
            // The main batch is applied only if every earlier put in this block succeeded.
            editor.apply();
        } catch (Exception e) {
            Log.e(LOGTAG, ERROR_STRING + e.getMessage());
        }

        // Remove the deprecated IAB 1.0 preference set
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor iab10Editor = defaultPrefs.edit();
        // The CMP-present flag serves as the marker; the five IAB 1.0 keys are removed only when
        // it exists.
        if (defaultPrefs.contains("IABConsent_CMPPresent")) {
            iab10Editor.remove("IABConsent_CMPPresent");
            iab10Editor.remove("IABConsent_SubjectToGDPR");
            iab10Editor.remove("IABConsent_ConsentString");
            iab10Editor.remove("IABConsent_ParsedPurposeConsents");
            iab10Editor.remove("IABConsent_ParsedVendorConsents");
        }
        iab10Editor.apply();
        // The message is logged even when no IAB 1.0 keys were present.
        Log.d("IAB1.0SPV", "IAB 1.0 preferences deprecated and deleted");
    }
}

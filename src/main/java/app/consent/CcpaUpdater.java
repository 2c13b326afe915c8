package app.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import app.consent.bridge.GroupStatusUpdater;
import app.consent.bridge.JsUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is responsible for updating the IAB CCPA string (IABUSPrivacy_String) and, optionally,
 * the do not sell group status in the stored cookie data.
 */
public class CcpaUpdater {

	public final SharedPreferences defaultPrefs;
	public final SharedPreferences internalPrefs;

	public Context context;

	public CcpaUpdater(Context context) {
		this.context = context;
		this.defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Both files are needed: the banner location and the written string live in the default
		// preferences, while the CCPA settings and group ids live in the internal file.
		this.internalPrefs = context.getSharedPreferences("com.onetrust.otpublisherssdk.Internal.preference", Context.MODE_PRIVATE);
	}

	/**
	 * Update the IAB CCPA string when the configured CCPA location matches the banner loaded location.
	 *
	 * 1. Validate CCPA sdk set location with the banner loaded location
	 * 2. Update the IAB CCPA string
	 * 3. Optionally update the do not sell group status and push the CCPA consent
	 *
	 * @param isOptIn	true writes N as opt out sale value, false writes Y
	 * @param updateGroups true to also update the group status in the stored cookie data
	 */
	public void updateCcpa(boolean isOptIn, boolean updateGroups) {

		// This method only rewrites an existing string. Until something has stored
		// IABUSPrivacy_String, every call returns here and nothing changes.
		if(!isCcpaInitialized()){
			Log.w("IABCCPA_Consent", "Update called without initializing CCPA");
			return;
		}

		//location based update - validation
		//Consent manager set location based on OT json data
		JSONObject bannerLoadedLocation = null;
		String bannerLocation = this.defaultPrefs.getString("OTuserConsentGivenLocation", null);
		// A missing key counts as "all", which skips the location check entirely.
		String ccpaLocation = this.internalPrefs.getString("KEY_CCPA_GEOLOCATIONS", "all");
		String country = null;
		String state = null;

		boolean isLocationMatch = false;

		// Only a known, non-blank country outside the configured region stops the update. A
		// missing location, unparseable JSON or blank country all count as a match. So does any
		// configured value other than "ca" or "us".
		if(!"all".equalsIgnoreCase(ccpaLocation)) {
			if (!JsUtils.isBlankOrNull(bannerLocation)) {
				try {
					bannerLoadedLocation = new JSONObject(bannerLocation);
					country = bannerLoadedLocation.optString("country", "");
					state = bannerLoadedLocation.optString("state", "");
					Log.d("IABCCPA_Consent", "bannerLoaded country = " + country + " state = " + state);
					if(JsUtils.isBlankOrNull(country)) {

						//if there is no location detected by consent manager then sdk should update string for user selected location.
						isLocationMatch = true;

					}else {
						Log.i("IABCCPA_Consent", "Initialized location for CCPA = " + ccpaLocation);

						if ("ca".equalsIgnoreCase(ccpaLocation)) {
							if ("US".equalsIgnoreCase(country) && "CA".equalsIgnoreCase(state)) {
								isLocationMatch = true;
							}
						} else if ("us".equalsIgnoreCase(ccpaLocation)) {
							if ("US".equalsIgnoreCase(country)) {
								isLocationMatch = true;
							}
						} else {
							isLocationMatch = true;
						}
					}

				} catch (JSONException e) {
					Log.e("IABCCPA_Consent", "exception on parsing geolocation - " + bannerLocation + ". Error - " + e.getMessage());
					isLocationMatch = true;
				}
			} else {
				//Location info is not available
				Log.e("IABCCPA_Consent", "Geolocation data is not available");
				isLocationMatch = true;
			}
		} else {
			//all
			isLocationMatch = true;
		}

		if(!isLocationMatch) {

			Log.i("IABCCPA_Consent", "No need update CCPA for location = " + ccpaLocation + " . Banner loaded location = " + bannerLocation);
			return;
		}

		//get consent group status String
		JsUtils jsUtils = new JsUtils();

		String groupId = jsUtils.resolveParentId(this.context);
		// The group id is checked before anything is written. Without it, neither the privacy
		// string nor the cookie changes.
		if(TextUtils.isEmpty(groupId)){
			Log.i("IABCCPA_Consent", "Do not sale GroupId not found.");
			return;
		}

		// Character positions are fixed: 0 is the version, 1 explicit notice, 2 opt-out sale, 3
		// agreement terms. For example, notice true, isOptIn true and terms false give "1YNN".
		StringBuilder iabCcpaString = new StringBuilder("1---");
		iabCcpaString.setCharAt(1, this.internalPrefs.getBoolean("KEY_EXPLICIT_NOTICE", false) ? 'Y' : 'N');
		iabCcpaString.setCharAt(3, this.internalPrefs.getBoolean("KEY_AGREEMENT_TERMS_APPLIES", false)  ? 'Y' : 'N');
		iabCcpaString.setCharAt(2, isOptIn ? 'N' : 'Y');

		Log.i("IABCCPA_Consent", "Update CCPA string = " + iabCcpaString.toString());

		//Update consent status and write data to OT JSON cookie &  IABUSPrivacy_String

		String ccpaString = iabCcpaString.toString();

		//set  IABUSPrivacy_String cookie
		SharedPreferences.Editor editor = this.defaultPrefs.edit();
		// The write is asynchronous to disk, but later reads in this process see it at once. The
		// string is written even if the group update below fails or is skipped.
		editor.putString("IABUSPrivacy_String", ccpaString).apply();
		Log.i("IABCCPA_Consent", "IABCCPA string set with value = " + ccpaString);

		if(updateGroups) {

			String completeOTCookie = this.defaultPrefs.getString("completeOptanonCookie", null);

			//update group status.
			if (!TextUtils.isEmpty(completeOTCookie)) {

				String[] customPurposeIds = null;
				final String crrpaFilterIDs = this.internalPrefs.getString("KEY_CCPA_CUSTOM_GROUP_IDS", null);
				if (crrpaFilterIDs != null) {
					try {
						final JSONArray crrpaFilterIdsJsonArray = new JSONArray(crrpaFilterIDs);
						customPurposeIds = new String[crrpaFilterIdsJsonArray.length()];
						for (int index = 0; index < crrpaFilterIdsJsonArray.length(); index++) {
							customPurposeIds[index] = crrpaFilterIdsJsonArray.optString(index);
						}
					} catch (JSONException e) {
						Log.e("IABCCPA_Consent", "JSON exception = " + e.toString());
					}
				}

				// An absent, empty or unparseable id list skips the cookie update and the consent
				// push. The privacy string above stays written.
				if ((customPurposeIds != null && customPurposeIds.length > 0)) {

					CookieStorage cookieStorage = new CookieStorage(this.context);
					try {
						GroupStatusUpdater parentId = new GroupStatusUpdater(completeOTCookie, customPurposeIds);

						completeOTCookie = parentId.updateGroupStatus(groupId, isOptIn);

						// The cookie is saved before the push, so the push runs against the
						// updated group status.
						cookieStorage.saveCookieData(completeOTCookie, true, true);

						// push DSR (DO NOT SALE UPDATE)
						ConsentManager consentManager = new ConsentManager(cookieStorage.context);
						consentManager.pushCcpaConsent();

					} catch (UnsupportedEncodingException e) {
						Log.e("OCSPValues", "JSON exception = " + e.toString());
					}

				} else {
					Log.i("IABCCPA_Consent", "no group details to update");
				}
			}
		}
	}

	/**
	 * Check CCPA data is initialized. (based on IABUSPrivacy_String exist or not)
	 *
	 * @return true if IABUSPrivacy_String is stored.
	 */
	public boolean isCcpaInitialized() {
		Log.i("IABCCPA_Consent", "ccpa initialized? = " + defaultPrefs.contains("IABUSPrivacy_String"));
		return defaultPrefs.contains("IABUSPrivacy_String");
	}



}

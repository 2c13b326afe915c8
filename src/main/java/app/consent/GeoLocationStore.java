/*
 * Stores the geolocation JSON returned by the script under OTuserConsentGivenLocation in the
 * default preferences, where the CCPA location check reads it, and saves it without parsing.
 */
package app.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class GeoLocationStore implements ConsentStorage {

	public final SharedPreferences prefs;

	public GeoLocationStore(Context context) {
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	public String getRequestScript() {
		return "OneTrust.getGeolocationData()";
	}

	@Override
	public void save(String userLocationJson) {
		this.prefs.edit().putString("OTuserConsentGivenLocation", userLocationJson).apply();
	}

	@Override
	public String getTag() {
		return "GeoLocationSPV";
	}

	@Override
	@Deprecated
	public String getLegacyScript() {
		// No legacy script exists.
		return null;
	}

}

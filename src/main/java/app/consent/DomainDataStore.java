/*
 * Stores the domain data returned by the requested script in two places. The Groups array goes to
 * the default preferences under domainGroupsArray, and the parent-id map is stored through
 * DomainParentParser. The whole payload is kept in the internal preferences file.
 */
package app.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import app.consent.bridge.DomainParentParser;
import app.consent.bridge.JsUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DomainDataStore implements ConsentStorage {

	public final SharedPreferences prefs;
	public Context context;

	public DomainDataStore(Context context) {
		this.context = context;
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Override
	public String getRequestScript() {
		return "OneTrust.GetDomainData()";
	}

	@Override
	public void save(String payload) {
		if (JsUtils.isBlankOrNull(payload))
			return;

		DomainParentParser domainParentParser = new DomainParentParser(this.context, payload);
		// Remains null when domainParam is blank or lacks a Groups array; Android treats putString
		// with null like remove, so any earlier groups entry is then cleared.
		String domainGroupsArray = null;
		if (!JsUtils.isBlankOrNull(domainParentParser.domainParam)) {
			try {
				JSONArray jsonArray = new JSONObject(domainParentParser.domainParam).getJSONArray("Groups");
				domainGroupsArray = jsonArray.toString();
				domainParentParser.storeParentIdMap(jsonArray);
			} catch (JSONException e) {
				Log.e("DomainDataParser", "domainData = " + domainParentParser.domainParam + " JSONException = " + e.getMessage());
			}
		}

		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putString("domainGroupsArray", domainGroupsArray);
		editor.apply();

		// The raw payload is kept even when group parsing failed.
		context.getSharedPreferences("com.onetrust.otpublisherssdk.Internal.preference", Context.MODE_PRIVATE).edit().putString("OT_WHOLE_DOMAIN_DATA", payload).apply();
	}

	@Override
	public String getTag() {
		return "DomainDataSPV";
	}

	@Override
	public String getLegacyScript() {
		return "javascript:evalObj.evaluateDomainData(JSON.stringify(OneTrust.GetDomainData()));";
	}


}

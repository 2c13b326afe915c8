/*
 * Keeps consent logging state in the private internal preferences file and sends consent payloads
 * through ConsentApiClient. save stores the latest consent log payload and its request
 * information. pushConsent and isConsentChanged decide whether a new payload differs from the
 * stored one before sending it. pushCcpaConsent builds a CCPA payload from stored integration
 * data. applyTransactionTypes marks matching purposes as OPT_OUT or CONFIRMED from the current
 * consent status. Keys such as REQUEST_INFO_TO_PUSH, DATA_SUBJECT_IDENTIFIER and
 * LATEST_CONSENT_GIVEN are shared between these methods, so what one method writes changes what
 * another sends later.
 */
package app.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.ConsentStatusReader;
import app.consent.bridge.JsUtils;
import core.network.http.client.ConsentApiClient;
import app.storage.prefs.InternalPrefs;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsentManager implements ConsentStorage {

	/**
	 * Same internal preferences file that InternalPrefs opens, so keys written here are visible
	 * through both.
	 */
	public final SharedPreferences prefs;
	public Context context;

	public ConsentManager(Context context) {
		this.context = context;
		this.prefs = context.getSharedPreferences("com.onetrust.otpublisherssdk.Internal.preference", Context.MODE_PRIVATE);
	}

	@Override
	public String getRequestScript() {
		// Expression for the consent integration data; getLegacyScript wraps the same expression
		// in a javascript: URL that stringifies it and passes it to evaluateConsentLoggingPayload.
		return "OneTrust.GetDomainData().ConsentIntegrationData";
	}

	@Override
	public void save(String payload) {
		// A blank payload leaves both stored keys untouched.
		if (JsUtils.isBlankOrNull(payload))
			return;

		SharedPreferences.Editor editor = this.prefs.edit();
		editor.putString("OTConsent_log_payload", payload);

		// Stays empty when consentPayload or requestInformation is missing or unparsable, so
		// REQUEST_INFO_TO_PUSH is then overwritten with an empty string, which sends
		// pushCcpaConsent down its identifier branch.
		String getFirstRequestInfo = "";
		if (!JsUtils.isBlankOrNull(payload)) {
			try {
				getFirstRequestInfo = new JSONObject(payload)
						.getJSONObject("consentPayload")
						.getString("requestInformation");
			} catch (JSONException e) {
				Log.e("ConsentLog", "error in setting request info" + e.getMessage());
			}
		}
		editor.putString("REQUEST_INFO_TO_PUSH", getFirstRequestInfo);
		editor.apply();
	}

	/**
	 * Returns true when no log payload is stored, when either side lacks purposes, or when a parse
	 * error occurs before a mismatch is found; returns false when the counts differ or a stored
	 * purpose Id does not occur in the new purposes array.
	 */
	public boolean purposesMatch(String payload) {
		if (JsUtils.isBlankOrNull(getLogPayload()))
			return true;

		boolean flag = true;
		try {
			JSONObject payloadObject = new JSONObject(payload);
			JSONObject logPayloadObject = new JSONObject(getLogPayload().toString());

			if (payloadObject.has("purposes") && logPayloadObject.getJSONObject("consentPayload").has("purposes")) {

				if (payloadObject.getJSONArray("purposes").length() != logPayloadObject.getJSONObject("consentPayload").getJSONArray("purposes").length()) {
					flag = false;
				} else {

					// Each stored Id is looked for as text inside the serialized new array, so
					// order does not matter; for example, stored Ids a and b against new
					// [{"Id":"b"},{"Id":"a"}] gives true.
					for (int i = 0; i < payloadObject.getJSONArray("purposes").length(); i++) {
						if (!payloadObject.getJSONArray("purposes").toString().contains(logPayloadObject.getJSONObject("consentPayload").getJSONArray("purposes").getJSONObject(i).getString("Id"))) {
							flag = false;
							break;
						}

					}

				}
			}
		} catch (Exception e) {
			Log.e("ConsentLog", "error while checking purposes " + e.getMessage());
		}

		return flag;
	}

	@Override
	public String getTag() {
		return "ConsentLog";
	}

	@Override
	public String getLegacyScript() {
		return "javascript:evalObj.evaluateConsentLoggingPayload(JSON.stringify(OneTrust.GetDomainData().ConsentIntegrationData));";
	}

	public void saveConsentProfile(String payload) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("CONSENT_PROFILE_TO_PUSH", payload);
		editor.apply();
	}

	public String getLogPayload() {
		return prefs.getString("OTConsent_log_payload", "");
	}

	public String getConsentProfile() {
		return prefs.getString("CONSENT_PROFILE_TO_PUSH", "");
	}

	public String getDataSubjectId() {
		return prefs.getString("DATA_SUBJECT_IDENTIFIER", "");
	}

	/**
	 * Throws JSONException when the stored consent profile or log payload is empty or not a JSON
	 * object, since both are parsed directly.
	 */
	public JSONObject buildConsentPayload() throws JSONException {

		JSONObject consentPayload = new JSONObject(getConsentProfile());
		consentPayload.put("requestInformation", prefs.getString("REQUEST_INFO_TO_PUSH", ""));

		// A purposes list recorded by isConsentChanged takes precedence over the profile's own
		// purposes.
		if (!JsUtils.isBlankOrNull(prefs.getString("LATEST_CONSENT_GIVEN", ""))) {
			consentPayload.remove("purposes");
			consentPayload.put("purposes", new JSONArray(prefs.getString("LATEST_CONSENT_GIVEN", "")));
		}

		// The result is the stored log payload with its consentPayload replaced by the rebuilt
		// profile.
		JSONObject fullPayloadJson = new JSONObject(getLogPayload());
		fullPayloadJson.put("consentPayload", consentPayload);
		return fullPayloadJson;
	}

	/**
	 * This method builds the CCPA consent payload and sends it.
	 * Without stored request information the stored CCPA payload is sent with an identifier and the integration data;
	 * otherwise the stored consent log payload is sent.
	 */
	public void pushCcpaConsent() {
		JSONObject jsonObjectConsentPayload;
		InternalPrefs internalPrefs = new InternalPrefs(context);

		try {
			// An empty or unparsable stored CCPA payload throws at the next line, so nothing is
			// sent and the error is only logged.
			String optOutConsentPayload = internalPrefs.prefs.getString("OT_CCPA_CONSENT_PAYLOAD ", "");
			jsonObjectConsentPayload = new JSONObject(optOutConsentPayload);
			// Transaction types are applied to the CCPA payload before the branch, although only
			// the first branch sends it.
			applyTransactionTypes(internalPrefs, jsonObjectConsentPayload);

			// Without request information from a saved log payload, an identifier is attached: the
			// stored data subject identifier, or a new random UUID that is persisted so later
			// pushes reuse it.
			if (JsUtils.isBlankOrNull(this.prefs.getString("REQUEST_INFO_TO_PUSH", ""))) {
				if (JsUtils.isBlankOrNull(getDataSubjectId())) {
					//Create and set UUID to shared preferences
					String dataSbj = UUID.randomUUID().toString();
					jsonObjectConsentPayload.put("identifier", dataSbj);
					SharedPreferences.Editor editor = this.prefs.edit();
					editor.putString("DATA_SUBJECT_IDENTIFIER", dataSbj);
					editor.apply();
				} else {
					jsonObjectConsentPayload.put("identifier", getDataSubjectId());
				}

				String consentIntegrationData = internalPrefs.prefs.getString("OT_INTERNAL_CONSENT_INTEGRATION_DATA", "");

				// If no integration data is stored, the payload is built but not sent.
				if (!JsUtils.isBlankOrNull(consentIntegrationData)) {
					JSONObject jsonObjectConsentIntegrationData = new JSONObject(consentIntegrationData);
					// getJSONObject and getString throw when ConsentIntegration,
					// RequestInformation or ConsentApi is absent, which ends the push in the catch
					// below.
					jsonObjectConsentPayload.put("requestInformation", jsonObjectConsentIntegrationData.getJSONObject("ConsentIntegration").getString("RequestInformation"));


					JSONObject fullConsentPayload = new JSONObject();
					fullConsentPayload.put("consentPayload", jsonObjectConsentPayload);
					fullConsentPayload.put("consentApi", jsonObjectConsentIntegrationData.getJSONObject("ConsentIntegration").getString("ConsentApi"));
					Log.i("ConsentLog", "updated ccpa data" + fullConsentPayload);
					String url = "https://consent-api.example/request/v1/";
					new ConsentApiClient(context).send(fullConsentPayload.toString(), url);
				}
			} else {
                /*
                There is a saved consent payload; transaction types are applied to it and it is sent.
                 */
				String logData = getLogPayload();
				JSONObject jsonObjectLogData = new JSONObject(logData);
				// The parsed log object is changed in place, so the sent JSON is the saved log
				// with TransactionType set on matching purposes, while the stored preference
				// itself is not rewritten.
				JSONObject objectConsentPayload = jsonObjectLogData.getJSONObject("consentPayload");

				applyTransactionTypes(internalPrefs, objectConsentPayload);
				String endpoint = "https://consent-api.example/request/v1/";

				new ConsentApiClient(context).send(jsonObjectLogData.toString(), endpoint);
			}
		} catch (JSONException ex) {
			Log.e("ConsentLog", "error while updating ccpa consent payload");
		}
	}

    /*
    If user selects to change DSID and we do not have anything saved for updating, we will not make a call
     */

	public void pushConsent(Context context, String domain, String consentPayload, int identifierLength) throws JSONException {
		// When identifierLength is 4, domain becomes the stored data subject identifier, and only
		// when it differs from the current one and a log payload exists is that log resent
		// unchanged; for any other length the new payload is sent only if its purposes changed.
		JSONObject fullConsentPayload = new JSONObject();
		JSONObject jsonObjectFullLogData = new JSONObject();
		String endpoint = "https://consent-api.example/request/v1/";

		// Blank inputs leave empty objects, which isConsentChanged treats as having no prior log.
		if (!JsUtils.isBlankOrNull(consentPayload))
			fullConsentPayload = new JSONObject(consentPayload);

		if (!JsUtils.isBlankOrNull(getLogPayload()))
			jsonObjectFullLogData = new JSONObject(getLogPayload());

		if (identifierLength == 4) {
			if (!getDataSubjectId().equals(domain)) {
				SharedPreferences.Editor editor = this.prefs.edit();
				editor.putString("DATA_SUBJECT_IDENTIFIER", domain);
				editor.apply();

				// An empty log object means nothing was saved, so no request is made.
				if (jsonObjectFullLogData.length() > 0)
					new ConsentApiClient(context).send(jsonObjectFullLogData.toString(), endpoint);
			}
		} else {
			if (isConsentChanged(fullConsentPayload, jsonObjectFullLogData))
				new ConsentApiClient(context).send(fullConsentPayload.toString(), endpoint);
			else
				Log.i("ConsentLog", "consent not changed");

		}

	}


	/**
	 * Compares the serialized purposes arrays as exact strings, so any difference in order or
	 * values counts as a change, and with no stored log the result is true. Both payloads must
	 * contain consentPayload.purposes, or a JSONException propagates to pushConsent.
	 */
	private boolean isConsentChanged(JSONObject fullConsentPayload, JSONObject jsonObjectFullLogData) throws JSONException {
		boolean isChanged = true;

		if (jsonObjectFullLogData.length() != 0) {
			String previousPurposes = fullConsentPayload.getJSONObject("consentPayload").getJSONArray("purposes").toString();
			String previousTransPurposes = jsonObjectFullLogData.getJSONObject("consentPayload").getJSONArray("purposes").toString();
			if (previousPurposes.equals(previousTransPurposes))
				isChanged = false;
			else {
				// The changed purposes are kept for buildConsentPayload only when a consent
				// profile exists.
				if (!JsUtils.isBlankOrNull(getConsentProfile())) {
					String consentGivenSP = fullConsentPayload.getJSONObject("consentPayload").getJSONArray("purposes").toString();
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("LATEST_CONSENT_GIVEN", consentGivenSP);
					editor.apply();
				}
			}
		}

		// The new payload replaces the stored log after the comparison, so the next call compares
		// against this one.
		if (!JsUtils.isBlankOrNull((fullConsentPayload.toString()))) {
			save(fullConsentPayload.toString());
			Log.i("ConsentLog", "is changed " + isChanged);
		}
		return isChanged;
	}

    /*
        Applies Transaction Types for purposes
        @param objectConsentPayload
         */

	private void applyTransactionTypes(InternalPrefs internalPrefs, JSONObject objectConsentPayload) throws JSONException {
		// Each entry pairs CID, the id whose consent status is read, with PID, which is matched
		// against a payload purpose Id; an empty stored string throws JSONException to the caller.
		String consentPurposes = internalPrefs.prefs.getString("OT_INTERNAL_CONSENT_PURPOSES_ARRAY", "");

		JSONArray jsonArrayPurposes = new JSONArray(consentPurposes);
		for (int purposeIndex = 0; purposeIndex < jsonArrayPurposes.length(); purposeIndex++) {

			String purposeId = jsonArrayPurposes.getJSONObject(purposeIndex).getString("CID");

			String categoryId = jsonArrayPurposes.getJSONObject(purposeIndex).getString("PID");

			for (int payloadIndex = 0; payloadIndex < objectConsentPayload.getJSONArray("purposes").length(); payloadIndex++) {
				if (objectConsentPayload.getJSONArray("purposes").getJSONObject(payloadIndex).getString("Id").equals(categoryId)) {

					int transaction = new ConsentStatusReader(context).getConsentStatus(purposeId);

					// Status 0 gives OPT_OUT and any other value gives CONFIRMED; for example, an
					// entry with CID x and PID y, where the status of x is 0, sets TransactionType
					// OPT_OUT on every payload purpose with Id y.
					String actionToPut = (transaction == 0) ? "OPT_OUT" : "CONFIRMED";
					objectConsentPayload.getJSONArray("purposes").getJSONObject(payloadIndex).put("TransactionType", actionToPut);
				}
			}
		}
	}

}

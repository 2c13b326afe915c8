/*
 * Shared helpers for the consent scripts, all reading one shared preference file. isBlankOrNull
 * also treats the texts "null" and "undefined" as blank. downloadIfStale checks whether six hours
 * have passed since the last download and picks an old or a new download flow from stored values.
 * resolveParentId maps the stored group ids to a single parent through the map DomainParentParser
 * writes. The remaining helpers cut parts from script URLs and save scripts or template files.
 */
package app.consent.bridge;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import core.network.http.client.ConsentApiClient;
import core.network.http.client.NetworkChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsUtils {

    /**
     * Case-sensitive: "NULL" or "Undefined" are not treated as blank.
     */
    public static boolean isBlankOrNull(String value) {
        return TextUtils.isEmpty(value) || value.equals("null") || value.equals("undefined");
    }

    /**
     * Only the first case variant found is removed, but every occurrence of it: "a.js/b.js"
     * becomes "a/b", and "x.js.JS" becomes "x.JS".
     */
    public static String stripJsSuffix(String url) {
        if (TextUtils.isEmpty(url)) return url;
        if (url.contains(".js")) {
            return url.replace(".js", "");
        }
        if (url.contains(".JS")) {
            return url.replace(".JS", "");
        }
        if (url.contains(".Js")) {
            return url.replace(".Js", "");
        }
        if (url.contains(".jS")) {
            return url.replace(".jS", "");
        }
        return url;
    }

    /**
     * Returns false only when the last download is under six hours old. Otherwise it returns true
     * even if nothing was downloaded. The timestamp is updated only when downloadStatus ends as 1,
     * so a failed or skipped download is tried again on the next call.
     */
    public static boolean downloadIfStale(Context applicationContext) {

        boolean isNetworkAvailable = new NetworkChecker().isNetworkAvailable(applicationContext);

        SharedPreferences sharedPref = applicationContext.getSharedPreferences(
                "com.onetrust.otpublisherssdk.Internal.preference", Context.MODE_PRIVATE);

        String urlArray = sharedPref.getString(
                "URL_ARRAY_TO_DOWNLOAD", "");
        String downloadURLForOldFlow = sharedPref.getString(
                "JS_TO_LOAD", "");
        String appIdToLoad = sharedPref.getString(
                "APPLICATION_ID_TO_LOAD", "");

        long currentTimestamp = System.currentTimeMillis();
        // 6 × 60 × 60 × 1000 = 21,600,000 ms, which fits in int arithmetic before it is widened to
        // long.
        long timeToLoad = 6 * 60 * 60 * 1000;
        long lastDownloadedStampTime = sharedPref.getLong("LAST_DOWNLOADED_TIMESTAMP", 0);
        long timePeriodToLoad = currentTimestamp - timeToLoad;
        // For example, a download at 10:00 checked at 15:00 is five hours old, so the result is
        // false. A stored 0 means no download has been recorded yet.
        if (lastDownloadedStampTime < timePeriodToLoad || lastDownloadedStampTime == 0) {
            //load

            int loadForFlow = -1;
            // If JS_TO_LOAD is blank, neither flow runs, nothing is downloaded and the method
            // still returns true.
            if (!isBlankOrNull(downloadURLForOldFlow) && isBlankOrNull(appIdToLoad)) {
                //old flow
                loadForFlow = 1;
            } else if (!isBlankOrNull(downloadURLForOldFlow) && !isBlankOrNull(appIdToLoad)) {
                //new flow
                loadForFlow = 2;
            }

            int downloadStatus = -1;
            if (loadForFlow == 2) {
                Log.i("Utils", "NF download required");
                if (isNetworkAvailable) {
                    // Each element of the stored JSON array is passed to its own download call.
                    // The first exception returns right away, so the timestamp is left alone.
                    if (!isBlankOrNull(urlArray)) {
                        try {
                            JSONArray array = new JSONArray(urlArray);
                            // Set the URLs to download the App template data from.
                            for (int i = 0; i < array.length(); i++) {
                                try {
                                    new ConsentApiClient(applicationContext).download(
                                            " https://scripts.example/scripttemplates/",
                                            "otSDKStub.js", array.get(i).toString(), 1, 2);
                                } catch (Exception e) {
                                    Log.e("Utils", "Network call error = " + e.getMessage());
                                    // the last download timestamp stays unchanged
                                    return true;
                                }
                            }
                            // This is reached only when every download call returns normally. A
                            // JSON parse error, an empty array or no network leaves the status at
                            // -1.
                            downloadStatus = 1;
                        } catch (Exception e) {
                            Log.e("Utils", "error while evaluating URLArray" + e.getMessage());
                        }

                    } else {
                        Log.i("Utils", "empty URL Array");
                    }
                }
            } else if (loadForFlow == 1) {
                //old flow
                try {
                    Log.i("Utils", "OF download required");

                    // The last path segment of the script URL serves as the application id. A
                    // malformed URL is logged and leaves the status at -1.
                    String applicationId = lastPathSegment(
                            downloadURLForOldFlow);

                    if (isNetworkAvailable) {
                        // Download the file from the specified URL
                        downloadStatus = saveTemplateFiles(applicationContext, downloadURLForOldFlow, applicationId);
                    }
                } catch (MalformedURLException e) {
                    Log.e("Utils", "error in old flow url with e =" + e.getMessage());
                }
            }

            if (downloadStatus == 1) {
                //update last downloaded time stamp
                sharedPref.edit()
                        .putLong("LAST_DOWNLOADED_TIMESTAMP", currentTimestamp)
                        .apply();
            }
        } else {
            Log.i("Utils", "download not required");
            return false;
        }
        return true;
    }

    /**
     * Reads the group ids stored under KEY_CCPA_CUSTOM_GROUP_IDS and looks each one up in
     * DOMAIN_PARENT_ID_MAP. It returns the first non-empty parent found, or null if any id is
     * missing, has an empty parent or fails to parse. Trace: ids ["C1","C2"] with map
     * {"C1":"P1","C2":"P2"} gives "P1", and the differing parent is only logged. If C2 were
     * missing from the map, the result would be null.
     */
    public String resolveParentId(Context applicationContext) {

        SharedPreferences sharedPref = applicationContext.getSharedPreferences(
                "com.onetrust.otpublisherssdk.Internal.preference", Context.MODE_PRIVATE);

        //resolve Domain Params from user settings
        String[] domainParams = null;
        SharedPreferences sp = applicationContext.getSharedPreferences(
                "com.onetrust.otpublisherssdk.Internal.preference", Context.MODE_PRIVATE);
        String groupIdsArrayString = sp.getString("KEY_CCPA_CUSTOM_GROUP_IDS", null);
        if (groupIdsArrayString != null) {
            try {
                JSONArray jsonArray = new JSONArray(groupIdsArrayString);
                domainParams = new String[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    domainParams[i] = jsonArray.optString(i);
                }
            } catch (JSONException e) {
                Log.e("Utils", "JSON exception = " + e.toString());
                domainParams = null;
            }
        }

        // An empty array, an absent key or a parse failure all give null.
        if (domainParams == null || domainParams.length == 0) {
            return null;
        }

        //user selected params exist. We must validate the DOMAIN_PARENT_ID_MAP
        String domainDataMapString = sharedPref.getString("DOMAIN_PARENT_ID_MAP", "");

        if (domainDataMapString.isEmpty()) {
            return null;
        }

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(domainDataMapString);
        } catch (JSONException e) {
            Log.e("Utils", "JSON exception = " + e.toString());
            return null;
        }

        String parentIdTemp = null;
        for (String param : domainParams) {

            //does it have the param?
            if (!jsonObject.has(param)) {
                Log.i("Utils", "groupId not there in list. Id = " + param);
                return null;
            }

            String parentId;
            try {
                parentId = jsonObject.getString(param);
            } catch (JSONException e) {
                Log.e("Utils", "JSON exception = " + e.toString());
                return null;
            }
            // An empty parent, which DomainParentParser stores when Parent is missing, ends the
            // search with null.
            if (!TextUtils.isEmpty(parentId)) {
                if (parentIdTemp == null) {
                    //we set the parent ID for the first time
                    parentIdTemp = parentId;
                    Log.i("Utils", "Parent Id set = " + parentIdTemp);
                } else {
                    //resolved parent exist. But is it the same as the one just resolved?
                    if (!parentIdTemp.equalsIgnoreCase(parentId)) {
                        //when params have different parent we will continue evaluation
                        Log.i("Utils", "GroupId has multiple parent Id. New parentId = " + parentId);
                    }
                }
            } else {
                Log.i("Utils", "parentId Empty for id = " + param);
                return null;
            }
        }
        //all params are evaluated and none of them is unmapped
        return parentIdTemp;
    }

    /**
     * Overwrites the private file named by applicationId. Returns 1 on success and -1 on any
     * failure. getBytes uses the platform default charset.
     */
    public int writeScriptFile(Context applicationContext, String applicationId, String contents) {

        // Write the contents to a private file named after the application id.

        File appDataFile = new File(applicationContext.getFilesDir(), applicationId);
        FileOutputStream outputStream;
        try {
            outputStream = applicationContext.openFileOutput(applicationId, Context.MODE_PRIVATE);
            outputStream.write(contents.getBytes());
            outputStream.close();
        } catch (Exception e) {
            Log.e("Utils", "Write JS to file failed = " + e.getMessage());
            return -1;
        }
        return 1;
    }

    public static String lastPathSegment(String urlString) throws MalformedURLException {
        URL url = new URL(urlString);
        String path = url.getPath();

        if (TextUtils.isEmpty(path)) {
            return null;
        }

        String[] segmentsArray = path.split("/");

        ArrayList<String> segments = new ArrayList<>();

        Collections.addAll(segments, segmentsArray);

        return segments.size() > 0 ? segments.get(segments.size() - 1) : null;
    }

    public static int saveTemplateFiles(Context applicationContext, String scriptPath, String applicationId) {

        // Nothing to download without an application id.
        if (TextUtils.isEmpty(applicationId)) {
            return -1;
        }

        // Download the App template data.
        new ConsentApiClient(applicationContext).download(
                scriptPath.replace(applicationId, ""), applicationId, null, 1, 1);

        // Download the language resource for the app template from the specified URL
        new ConsentApiClient(applicationContext).download(
                stripJsSuffix(scriptPath) + "/", "en.json", applicationId, 2, 1);

        return 1;
    }

}

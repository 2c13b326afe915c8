/*
 * Reads the groups entry of an &-separated cookie string into a JSON object that maps each group
 * id to its integer status. The result goes into GroupsParseResult.groupsJson. The pair splitting
 * matches GroupStatusUpdater. groupsJson stays null when the cookie is blank, has no "groups" text
 * or has an empty groups value.
 */
package app.consent.bridge;

import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OptanonCookieParser {

    public final String cookieString;

    public OptanonCookieParser(String optanonCookie) {
        this.cookieString = optanonCookie;
        Log.i("OCParser", "optanonCookieString = " + cookieString);
    }

    /**
     * A status that is not a number makes Integer.parseInt throw NumberFormatException, which is
     * unchecked and is not caught here.
     */
    public GroupsParseResult parseGroups() throws UnsupportedEncodingException, JSONException {

        GroupsParseResult result = new GroupsParseResult();

        if (JsUtils.isBlankOrNull(cookieString)) {
            return result;
        }

        String[] bufferArray = cookieString.split("&");
        Map<String, String> keyValue = new HashMap<>();
        for (int i = 0; i < bufferArray.length; i++) {
            String[] splitString = bufferArray[i].split("=");
            if (splitString.length == 2) {
                keyValue.put(splitString[0], splitString[1]);
            } else {
                Log.i("OCParser", "Wrong keyValue map: " + bufferArray[i]);
            }
        }

        // The pair map above is built even when this test fails and it goes unused.
        if (cookieString.contains("groups")) {

            String groupValue = keyValue.get("groups");

            String decodedGroupValue = null;
            if (!JsUtils.isBlankOrNull(groupValue)) {
                decodedGroupValue = URLDecoder.decode(groupValue, "UTF-8");
            } else {
                Log.e("OCParser", "getting group empty");
            }

            if (!TextUtils.isEmpty(decodedGroupValue)) {
                //get the group and store to result
                //eg. C0001:1,C0002:0
                JSONObject jsonObject = new JSONObject();
                String[] bufferArray2 = decodedGroupValue.split(",");
                for (int i = 0; i < bufferArray2.length; i++) {
                    String[] splitString = bufferArray2[i].split(":");
                    if (splitString.length == 2) {
                        // Trace: the encoded text "C0001%3A1%2CC0002%3A0" decodes to
                        // "C0001:1,C0002:0" and yields {"C0001":1,"C0002":0}. A repeated id keeps
                        // its last status.
                        jsonObject.put(splitString[0], Integer.parseInt(splitString[1]));
                    } else {
                        Log.i("OCParser", "Wrong keyValue map: " + bufferArray2[i]);
                    }
                }
                result.groupsJson = jsonObject.toString();
            }
        }
        return result;
    }
}

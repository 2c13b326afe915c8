/*
 * Rewrites the groups entry of an &-separated, URL-encoded cookie string. The string is split into
 * key=value pairs, and the groups value is decoded into entries such as C0001:1,C0002:0. Every
 * entry whose id is in groupIds, or equals parentId, gets status 1 when alwaysActive is set and 0
 * when it is not; other entries keep their status. The list is then re-encoded and substituted
 * back into the cookie text. Null is returned when the cookie is blank, contains no "groups" text
 * or has an empty groups value.
 */
package app.consent.bridge;

import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupStatusUpdater {

    public final String cookieString;
    public final String[] groupIds;

    public GroupStatusUpdater(String optanonCookie, String[] groupArray) {
        this.cookieString = optanonCookie;
        this.groupIds = groupArray;
        Log.i("OCParser", "optanonCookieString = " + cookieString);
    }

    /**
     * UnsupportedEncodingException can only come from the UTF-8 decode and encode calls.
     */
    public String updateGroupStatus(String parentId, boolean alwaysActive) throws UnsupportedEncodingException {

        if (JsUtils.isBlankOrNull(cookieString)) {
            return null;
        }

        String groupsStringFromOCCookie = null;
        String updatedGroupsString = null;
        // This test matches "groups" anywhere in the text, but the lookup below still needs a pair
        // whose key is exactly "groups".
        if (cookieString.contains("groups")) {

            //update the string only if it has groups
            String[] bufferArray = cookieString.split("&");
            Map<String, String> keyValue = new HashMap<>();
            for (int i = 0; i < bufferArray.length; i++) {
                // A pair with no value or an extra "=" does not split into two parts and is left
                // out. For example, "a=" gives only ["a"].
                String[] splitString = bufferArray[i].split("=");
                if (splitString.length == 2) {
                    keyValue.put(splitString[0], splitString[1]);
                } else {
                    Log.i("OCParser", "Wrong keyValue map: " + bufferArray[i]);
                }
            }

            // The value stays URL-encoded here because this exact text is what gets replaced at
            // the end.
            String groupValue = keyValue.get("groups");

            if (!JsUtils.isBlankOrNull(groupValue)) {
                groupsStringFromOCCookie = URLDecoder.decode(groupValue, "UTF-8");
            } else {
                Log.e("OCParser", "getting group empty");
            }

            if (!TextUtils.isEmpty(groupsStringFromOCCookie)) {
                //get the group and update the group's status
                //eg. C0001:1,C0002:0
                List<String> groupIdsList = Arrays.asList(groupIds);

                // Trace: "C0001:1,C0002:0,C0003:0" with groupIds {C0002}, parentId "C0003" and
                // alwaysActive true becomes "C0001:1,C0002:1,C0003:1".
                String[] bufferArray2 = groupsStringFromOCCookie.split(",");
                for (int i = 0; i < bufferArray2.length; i++) {
                    String[] splitString = bufferArray2[i].split(":");
                    if (splitString.length == 2) {

                        // Matching against groupIds is case-sensitive, while the parent match
                        // ignores case. A malformed entry is still kept and rejoined as it was.
                        if (groupIdsList.contains(splitString[0])) {
                            bufferArray2[i] = (alwaysActive) ? splitString[0]+":1" : splitString[0]+":0";
                        } else if (parentId.equalsIgnoreCase(splitString[0])) {
                            bufferArray2[i] = (alwaysActive) ?splitString[0] +":1" : splitString[0]+":0";
                        } else {
                            //retain the old status for this group
                        }
                    } else {
                        Log.i("OCParser", "Wrong keyValue map: " + bufferArray2[i]);
                    }
                }

                StringBuilder updatedGroupString = new StringBuilder();

                for (String str : bufferArray2) {
                    updatedGroupString.append(str).append(',');
                }
                //remove last ','
                if (updatedGroupString.length() > 0) {
                    // Removes the comma added after the last entry.
                    updatedGroupString.deleteCharAt(updatedGroupString.length() - 1);
                }

                String updatedGroupString2 = updatedGroupString.toString();
                String encUpdatedGroupString = null;

                if (!JsUtils.isBlankOrNull(updatedGroupString2)) {
                    encUpdatedGroupString = URLEncoder.encode(updatedGroupString2, "UTF-8");
                } else {
                    Log.e("OCParser", "getting updated group empty");
                }

                //replace only group value with updated group
                updatedGroupsString = cookieString.replace(groupValue, encUpdatedGroupString);
            }
        }
        return updatedGroupsString;
    }
}

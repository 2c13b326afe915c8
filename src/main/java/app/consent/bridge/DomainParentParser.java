/*
 * Turns a JSON array of domain group entries into a map from each CustomGroupId to its Parent and
 * saves the map's text in shared preferences under DOMAIN_PARENT_ID_MAP. Both ids are wrapped in
 * quotes first, so the map's toString form, such as {"C0002"="C0001"}, can be read back as a JSON
 * object by JsUtils.resolveParentId.
 */
package app.consent.bridge;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DomainParentParser {

    public final Context context;
    public final String domainParam;

    public DomainParentParser(Context context, String domainParam) {
        this.context = context;
        this.domainParam = domainParam;
    }

    /**
     * An entry that is not an object or lacks CustomGroupId is logged and skipped. A repeated
     * group id overwrites the earlier one.
     */
    public final void storeParentIdMap(JSONArray domainDataList) {

        Map<String, String> groupParentIdMap = new HashMap<>();
        for (int i = 0; i < domainDataList.length(); i++) {
            JSONObject object;
            try {
                object = domainDataList.getJSONObject(i);
                String groupId = object.getString("CustomGroupId");
                // A missing Parent is stored as an empty quoted string, which makes
                // resolveParentId return null for that group.
                String parentId = object.has("Parent") ? object.getString("Parent") : "";
                groupParentIdMap.put(quoteValue(groupId), quoteValue(parentId));
            } catch (JSONException e) {
                Log.e("DomainDataParser", "JSON exception = " + e.toString());
            }
        }

        SharedPreferences sp = context.getSharedPreferences(
                "com.onetrust.otpublisherssdk.Internal.preference", Context.MODE_PRIVATE);
        // An empty input array stores "{}".
        sp.edit()
                .putString("DOMAIN_PARENT_ID_MAP", groupParentIdMap.toString())
                .apply();

        Log.i("DomainDataParser", "parent map = " + groupParentIdMap.toString());
    }

    /**
     * Empty or null input gives two quote characters. Otherwise the whole value is wrapped, so
     * C0002 becomes "C0002".
     */
    public String quoteValue(String value) {
        if (TextUtils.isEmpty(value)) {
            return "\"" + "\"";
        }
        return value.replace( value,"\"" + value + "\"");
    }
}

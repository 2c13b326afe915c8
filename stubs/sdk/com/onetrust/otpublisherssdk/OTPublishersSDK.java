package com.onetrust.otpublisherssdk;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the OneTrust consent SDK's entry point (not served by any registry): the intent that opens the
 * consent screen for a consent script URL and domain id.
 */
public class OTPublishersSDK {
    static final String EXTRA_SCRIPT_URL = "scriptUrl";
    static final String EXTRA_DOMAIN_ID = "domainId";

    private final Context context;

    public OTPublishersSDK(Context context) {
        this.context = context;
    }

    public Intent getInstance(String scriptUrl, String domainId) {
        return new Intent(context, OTPublishersSDKActivity.class)
                .putExtra(EXTRA_SCRIPT_URL, scriptUrl)
                .putExtra(EXTRA_DOMAIN_ID, domainId);
    }
}

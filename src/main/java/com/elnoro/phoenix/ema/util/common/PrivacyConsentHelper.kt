/*
 * Builds the consent-screen intent from OTPublishersSDK using a fixed script URL and domain ID,
 * then launches it either directly or for a result.
 */
package com.elnoro.phoenix.ema.util.common

import android.app.Activity
import android.content.Context
import androidx.core.content.ContextCompat
import com.onetrust.otpublisherssdk.OTPublishersSDK

object PrivacyConsentHelper {
    private const val URL_OT_SDK_STUB = "https://cdn.cookielaw.org/scripttemplates/otSDKStub.js"
    private const val DOMAIN_IDENTIFIER_OT_CDN_ID = "YOUR_ONETRUST_DOMAIN_ID"

    /**
     * Returns the Boolean from ContextCompat.startActivities, so calling this check also starts
     * the consent screen.
     */
    fun canShowConsent(context: Context): Boolean {
        val intents = arrayOf(OTPublishersSDK(context)
            .getInstance(URL_OT_SDK_STUB, DOMAIN_IDENTIFIER_OT_CDN_ID))
        return ContextCompat.startActivities(context, intents)
    }

    /**
     * The result comes back to the activity's onActivityResult with the given requestCode.
     */
    fun showPrivacyConsent(activity: Activity, requestCode: Int) {
        activity.startActivityForResult(OTPublishersSDK(activity)
            .getInstance(URL_OT_SDK_STUB, DOMAIN_IDENTIFIER_OT_CDN_ID), requestCode)
    }
}

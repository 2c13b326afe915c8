/*
 * Receives strings from the consent page's JavaScript and turns them into storage writes and a
 * show-or-hide decision. Each save method first replaces dataSource with a new storage object for
 * its kind of data, then passes the string and that store to the activity's save.
 * evaluateIsConsentGiven records the consentGiven flag. evaluateShowAlertNotice combines the
 * page's flag with forceLoad and consentGiven and reports the result through the callback.
 * consentGiven only affects the decision if the page calls evaluateIsConsentGiven before
 * evaluateShowAlertNotice.
 */
package app.consent.bridge;

import android.content.Context;
import android.util.Log;
import android.webkit.JavascriptInterface;

import app.consent.ConsentManager;
import app.consent.ConsentStorage;
import app.consent.CookieStorage;
import app.consent.DomainDataStore;
import app.consent.IabV1Storage;

import com.onetrust.otpublisherssdk.OTPublishersSDKActivity;

/**
 * JavaScript interface exposed to the consent WebView.
 */
public class ConsentJsBridge {

    /**
     * Each evaluate method overwrites this, so it holds the store used by the latest call, not the
     * one given to the constructor.
     */
    public ConsentStorage dataSource;
    public Context context;
    public ConsentCallback callback;
    public boolean forceLoad;
    /**
     * Starts false and is set only by evaluateIsConsentGiven, so without that call a non-forced
     * decision treats consent as not yet given.
     */
    public boolean consentGiven;
    public final OTPublishersSDKActivity activity;

    public ConsentJsBridge(Context context, ConsentStorage consentStorage, ConsentCallback callback, boolean forceLoad) {
        this.context = context;
        dataSource = consentStorage;
        activity = new OTPublishersSDKActivity();
        this.callback = callback;
        this.forceLoad = forceLoad;
    }

    @JavascriptInterface
    public void evaluateConsentLoggingPayload(String logData) {
        Log.i("EvaluateBelow19", "Consent payload below 19? = " + logData);
        dataSource = new ConsentManager(context);
        activity.saveConsentLog(context, logData);
    }

    @JavascriptInterface
    public void evaluateDomainData(String domainData) {
        dataSource = new DomainDataStore(context);
        activity.save(domainData, dataSource, context);
    }

    @JavascriptInterface
    public void evaluateOptanonCookieData(String cookieData) {
        dataSource = new CookieStorage(context);
        activity.save(cookieData, dataSource, context);
    }

    @JavascriptInterface
    public void evaluateVendorConsentRequest(String vendorConsentFlag) {
        dataSource = new IabV1Storage(context);
        activity.save(vendorConsentFlag, dataSource, context);
    }

    @JavascriptInterface
    public void evaluateIsConsentGiven(String consentGivenFlag) {
        // Only the exact lowercase text "true" counts as given; "TRUE", "1" or null all give
        // false.
        consentGiven = (consentGivenFlag != null && consentGivenFlag.equals("true"));
        Log.i("EvaluateBelow19", "Consent given flag? = " + consentGivenFlag);
    }

    @JavascriptInterface
    public void evaluateShowAlertNotice(String showAlertNoticeFlag) {
        Log.i("EvaluateBelow19", "Banner allowed on geo-location? = " + showAlertNoticeFlag + "forceLoad =" + forceLoad + "consentGiven = " + consentGiven);
        boolean showConsentLayer = showAlertNoticeFlag.equals("true");
        // With no callback, or a flag that is empty, "null" or "undefined", no decision is
        // reported at all.
        if (callback != null && !JsUtils.isBlankOrNull(showAlertNoticeFlag)) {
            if (forceLoad) { //true - show whenever the banner is allowed
                if (showConsentLayer) {
                    callback.onConsentDecision(true);
                } else {
                    callback.onConsentDecision(false);
                }
            } else { //false - show only if no consent was given yet
                // For example, with forceLoad false, flag "true" and consentGiven true, the
                // callback receives false because consent already exists.
                if (showConsentLayer && !consentGiven) {
                    callback.onConsentDecision(true);
                } else {
                    callback.onConsentDecision(false);
                }
            }
        }
    }
}

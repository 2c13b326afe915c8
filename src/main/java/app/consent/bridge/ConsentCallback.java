package app.consent.bridge;

import android.webkit.WebView;

/**
 * Callback invoked by the SDK with the consent layer decision.
 */
public interface ConsentCallback {

    /**
     * Called with the decision whether the consent layer should be shown.
     *
     * @param showConsentLayer if it is required to show consent layer
     */
    void onConsentDecision(boolean showConsentLayer);

    /**
     * Called with the WebView and the URL that was loaded into it.
     */
    void onUrlLoaded(WebView view, String url);
}

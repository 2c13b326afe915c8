package com.onetrust.otpublisherssdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import app.consent.ConsentManager;
import app.consent.ConsentStorage;
import app.consent.CookieStorage;
import app.consent.DomainDataStore;
import app.consent.GeoLocationStore;
import app.consent.IabV1Storage;
import app.consent.IabV2Storage;
import app.consent.bridge.ConsentCallback;
import app.consent.bridge.ConsentJsBridge;
import app.consent.bridge.JsUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Stand-in for the OneTrust consent screen (the SDK is not served by any registry). It hosts a WebView with the
 * app's ConsentJsBridge registered as "evalObj", loads the consent script that JsUtils downloads, runs each
 * consent storage's script once the page is loaded so the page hands its data to the bridge, and returns to the
 * caller (RESULT_OK) when the user closes it, or at once when the page says no consent layer is needed.
 * The bridge hands what it receives on through saveConsentLog and save.
 */
public class OTPublishersSDKActivity extends Activity implements ConsentCallback {
    private static final String INTERNAL_PREFS = "com.onetrust.otpublisherssdk.Internal.preference";

    private WebView webView;
    private String scriptUrl;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        scriptUrl = getIntent().getStringExtra(OTPublishersSDK.EXTRA_SCRIPT_URL);
        String domainId = getIntent().getStringExtra(OTPublishersSDK.EXTRA_DOMAIN_ID);
        getSharedPreferences(INTERNAL_PREFS, MODE_PRIVATE).edit()
                .putString("JS_TO_LOAD", scriptUrl)
                .putString("APPLICATION_ID_TO_LOAD", domainId)
                .putString("URL_ARRAY_TO_DOWNLOAD", new JSONArray().put(domainId).toString())
                .apply();

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new ConsentJsBridge(this, null, this, false), "evalObj");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                onUrlLoaded(view, url);
            }
        });
        Button close = new Button(this);
        close.setText("Close");
        close.setOnClickListener(v -> close());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(close);
        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(layout);

        final Context app = getApplicationContext();
        new Thread(() -> {
            try {
                JsUtils.downloadIfStale(app);
            } catch (RuntimeException e) {
                Log.e("OTPublishersSDK", "consent script not downloaded: " + e.getMessage());
            }
            runOnUiThread(this::loadScript);
        }).start();
    }

    private void loadScript() {
        if (isFinishing()) return;
        String script = "";
        try (FileInputStream in = openFileInput(JsUtils.lastPathSegment(scriptUrl))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            script = out.toString("UTF-8");
        } catch (IOException e) {
            Log.e("OTPublishersSDK", "no consent script: " + e.getMessage());
        }
        webView.loadDataWithBaseURL(scriptUrl, "<html><body><script>" + script + "</script></body></html>",
                "text/html", "UTF-8", null);
    }

    @Override
    public void onUrlLoaded(WebView view, String url) {
        ConsentStorage[] storages = {new DomainDataStore(this), new CookieStorage(this), new IabV1Storage(this),
                new IabV2Storage(this), new GeoLocationStore(this), new ConsentManager(this)};
        for (final ConsentStorage storage : storages) {
            if (storage.getLegacyScript() != null) {
                view.loadUrl(storage.getLegacyScript());
            } else {
                view.evaluateJavascript(storage.getRequestScript(), storage::save);
            }
        }
    }

    @Override
    public void onConsentDecision(boolean showConsentLayer) {
        if (!showConsentLayer) runOnUiThread(this::close);
    }

    @Override
    public void onBackPressed() {
        close();
    }

    private void close() {
        if (isFinishing()) return;
        setResult(RESULT_OK);
        finish();
    }

    /** The consent log from the page: kept and sent to the consent API when it changed; malformed JSON is refused. */
    public void saveConsentLog(Context context, String consentLog) {
        try {
            new ConsentManager(context).pushConsent(context, null, consentLog, 0);
        } catch (JSONException e) {
            Log.e("OTPublishersSDK", "consent log refused: " + e.getMessage());
        }
    }

    /** Data the page handed over for one consent storage. */
    public void save(String data, ConsentStorage storage, Context context) {
        storage.save(data);
    }
}

package com.elnoro.phoenix.ema.view.signin

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity

/**
 * Twitter's sign-in page for the temporary token given in "oauth_token". When the page goes on to
 * the "oauth_callback" address, the verifier it carries is returned as "oauth_verifier".
 */
class TwitterSignInActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback prefix decides which page ends the sign-in.
        val callback = intent.getStringExtra("oauth_callback") ?: ""
        setContentView(WebView(this).apply {
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    // Any other address loads in the WebView as usual.
                    if (!url.startsWith(callback)) return false
                    // The verifier is null if the callback address does not carry one; leaving
                    // with back returns no result data.
                    setResult(RESULT_OK, Intent().putExtra("oauth_verifier", Uri.parse(url).getQueryParameter("oauth_verifier")))
                    finish()
                    return true
                }
            }
            loadUrl("https://api.twitter.com/oauth/authenticate?oauth_token=${intent.getStringExtra("oauth_token")}")
        })
    }
}

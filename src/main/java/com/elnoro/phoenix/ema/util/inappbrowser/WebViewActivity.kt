/*
 * Shows a URL in an in-app WebView with a toolbar and a close button, and takes the URL and title
 * from the launching intent's extras. A WebChromeClient sets the progress bar's value, while a
 * WebViewClient shows the bar when a page starts, hides it when the page finishes, and keeps link
 * navigation inside this WebView. Closing through the home button plays the same slide-down exit
 * animation that the Custom Tabs launcher uses.
 */
package com.elnoro.phoenix.ema.util.inappbrowser

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.elnoro.phoenix.ema.ResourceIds
import com.miamiherald.droid.dolphinsfball.R

class WebViewActivity : AppCompatActivity() {
    companion object {
        val EXTRA_URL: String = "extra.url"
        val EXTRA_TITLE: String = "browser.title"
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_webview)
        setSupportActionBar(findViewById<Toolbar>(ResourceIds.webViewToolbar))

        // The title extra is expected to be present, because buildTitle takes a non-null String.
        val url = intent.getStringExtra(EXTRA_URL)
        val browserTitle = intent.getStringExtra(EXTRA_TITLE)


        val webView = this.findViewById<WebView>(R.id.webview)

        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true

        webView.loadUrl(url)

        // Page progress arrives as a value from 0 to 100, so the max matches that range; starting
        // at 1 shows a sliver of the bar before the first callback.
        this.findViewById<ProgressBar>(ResourceIds.webViewProgressBar).max = 100
        this.findViewById<ProgressBar>(ResourceIds.webViewProgressBar).progress = 1

        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                this@WebViewActivity.findViewById<ProgressBar>(ResourceIds.webViewProgressBar).progress = newProgress
            }
        }

        webView.webViewClient = object : WebViewClient() {
                   // Runs for each finished page load, including links followed inside the view.
                   override fun onPageFinished(view: WebView, url: String) {
                       this@WebViewActivity.findViewById<ProgressBar>(ResourceIds.webViewProgressBar).visibility = View.GONE
                   }

                   override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
                        super.onPageStarted(view, url, favicon)
                        this@WebViewActivity.findViewById<ProgressBar>(ResourceIds.webViewProgressBar).visibility = View.VISIBLE
                   }

                   // Loading the link here and returning true keeps navigation in this WebView
                   // instead of handing it to another app.
                   override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                       view.loadUrl(url)
                       return true
                   }
               }

        supportActionBar?.title = buildTitle(browserTitle)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_black_24dp)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                overridePendingTransition(R.anim.no_change, R.anim.slide_down)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * A blank title, such as "" or "   ", becomes the app name followed by " Print Edition"; any
     * other title is shown unchanged.
     */
    private fun buildTitle(title: String): String =
        if (title.isBlank()) {
            "${getString(R.string.app_name)} Print Edition"
        } else {
            title
        }

}

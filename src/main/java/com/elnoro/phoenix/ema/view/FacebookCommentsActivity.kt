/*
 * Shows a story's social comments thread in a WebView and reports comment activity to analytics
 * through OmnitureService. Callers build the launch Intent with createIntent, and onCreate reads
 * those extras back, sets up the toolbar, configures the WebView and records a story-view action.
 * configureWebView installs CommentsWebViewClient and CommentsChromeClient, then loads an inline
 * HTML page that pulls in the comments SDK. When the page opens a window, CommentsChromeClient
 * places popUpWebView over the main view. When that popup reaches the close-popup URL,
 * CommentsWebViewClient removes it and calls configureWebView again, and comment submissions seen
 * in shouldInterceptRequest are tracked as a Comment action.
 */
package com.elnoro.phoenix.ema.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.elnoro.phoenix.ema.ResourceIds
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.AnalyticsUtils
import com.miamiherald.droid.dolphinsfball.R

import org.koin.android.ext.android.inject

class FacebookCommentsActivity : AppCompatActivity() {
    private val omnitureService: OmnitureService by inject()
    /**
     * Written into the data-numposts attribute by buildCommentsHtml.
     */
    private val numPosts: Int = 10
    /**
     * Progress value at which a page counts as fully loaded; onProgressChanged hides the bar when
     * progress reaches it.
     */
    private val progressMax = 100
    /**
     * shouldInterceptRequest treats any request URL containing this text, compared
     * case-insensitively, as a comment submission.
     */
    private val createCommentUrl = "https://www.facebook.com/plugins/comments/async/createComment/"
    /**
     * The same action name is sent for both the story-view action and the comment action.
     */
    private val actionName = "appcomment"
    private val commentAction = "Comment"

    /**
     * Assigned by CommentsChromeClient.onCreateWindow each time the page opens a window, so it
     * refers only to the most recent popup; the close-popup handling removes that view from the
     * container.
     */
    lateinit var popUpWebView: WebView

    companion object {
        /**
         * createIntent and onCreate use these same keys, so the two stay in step only while both
         * refer to these constants.
         */
        private val newsUrlKey = "news_url_key"
        private val newsSectionKey = "news_section_key"
        private val newsTitleKey = "news_title_key"
        private val appStoryIdKey = "app_story_id_key"
        private val appContentSourceKey = "app_content_source_key"

        /**
         * Builds the explicit Intent that starts this screen, storing every argument as a string
         * extra that onCreate reads back.
         */
        fun createIntent(activity: Activity,
                         newsUrl: String,
                         newsSection: String,
                         newsTitle: String,
                         appStoryId: String,
                         appContentSource: String): Intent {
            val intent = Intent(activity, FacebookCommentsActivity::class.java)
            intent.putExtra(newsUrlKey, newsUrl)
            intent.putExtra(newsSectionKey, newsSection)
            intent.putExtra(newsTitleKey, newsTitle)
            intent.putExtra(appStoryIdKey, appStoryId)
            intent.putExtra(appContentSourceKey, appContentSource)
            return intent
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun configureWebSettings() {
        val webView: WebView = findViewById<WebView>(ResourceIds.facebookCommentsWebView)
        val webSettings: WebSettings = webView.settings
        webSettings.javaScriptEnabled = true

        webSettings.setAppCacheEnabled(true)
        webSettings.domStorageEnabled = true

        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.setSupportMultipleWindows(true)
        webSettings.setSupportZoom(false)
        webSettings.builtInZoomControls = false
    }

    private fun setupToolbar() {
        findViewById<Toolbar>(ResourceIds.facebookCommentsToolbar).setNavigationIcon(R.drawable.arrow_back_black)
        setSupportActionBar(findViewById<Toolbar>(ResourceIds.facebookCommentsToolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    /**
     * Every finish, including the toolbar's up action, ends with the slide-down exit animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.no_change, R.anim.fb_slide_down)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_facebook_comments)

        val postUrl = intent.getStringExtra(newsUrlKey)
        val newsSectionName = intent.getStringExtra(newsSectionKey)
        val newsTitle = intent.getStringExtra(newsTitleKey)
        val appStoryId = intent.getStringExtra(appStoryIdKey)
        val appContentSource = intent.getStringExtra(appContentSourceKey)

        setupToolbar()
        configureWebView(postUrl, newsSectionName, newsTitle, appStoryId, appContentSource)
        trackStoryView(newsSectionName, newsTitle, appStoryId, appContentSource)
    }

    /**
     * The toolbar's up arrow behaves like the back button, and other items fall through to default
     * handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        android.R.id.home -> {
            super.onBackPressed()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    /**
     * Attached to both the main WebView and each popup, so close-popup detection and comment
     * tracking work in either view.
     */
    inner class CommentsWebViewClient(
        private val context: Context,
        private val postUrl: String,
        private val sectionName: String,
        private val storyTitle: String,
        private val actionName: String,
        private val appStoryId: String,
        private val appContentSource: String) : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String) {
            super.onPageFinished(view, url)
            // After 600 ms the popup is removed from the container, and the main WebView gets
            // fresh clients and settings and reloads the comments page.
            if (url.contains("/plugins/close_popup.php?reload")) {
                Handler().postDelayed({
                    findViewById<FrameLayout>(ResourceIds.facebookCommentsWebViewContainer).removeView(popUpWebView)
                    configureWebView(postUrl, sectionName, storyTitle, appStoryId, appContentSource)
                }, 600)
            }
        }

        /**
         * WebView calls this for each resource request on a background thread. The request itself
         * is never changed, because the method always returns the default result; it only observes
         * URLs in order to track comment submissions.
         */
        override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
            if ((url ?: "").contains(createCommentUrl, true)) {
                // Strips the image-byline string and trims the result, the same cleanup
                // trackStoryView applies, so the story-view action and the comment action report
                // matching content sources.
                val appContentSource: String = appContentSource.replace(getString(R.string.image_byline), "").trim()
                val events = hashMapOf(
                        "appstoryid" to appStoryId,
                        "appcontentsource" to appContentSource
                )
                omnitureService.trackAction(context,
                        AnalyticsUtils.normalizeSectionName(sectionName),
                        storyTitle,
                        OmnitureService.PageLevel.Story,
                        actionName,
                        commentAction,
                        events)
            }
            return super.shouldInterceptRequest(view, url)
        }

        /**
         * Returning true cancels the load in this WebView. Only URLs whose host is exactly
         * m.facebook.com load here; any other host, or a URL with no host, is not loaded and is
         * not opened elsewhere.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            val uri = Uri.parse(url)
            return uri.host != "m.facebook.com"
        }
    }

    /**
     * Shared by the main WebView and every popup it opens, because onCreateWindow installs this
     * same instance as the popup's chrome client.
     */
    inner class CommentsChromeClient(
        private val context: Context,
        private val postUrl: String,
        private val newsSectionName: String,
        private val newsTitle: String,
        private val actionName: String,
        private val appStoryId: String,
        private val appContentSource: String) : WebChromeClient() {
        /**
         * True only while a load is under way (progress below 100) and the bar is currently GONE,
         * which is the case when a new load starts after an earlier one finished.
         */
        private fun isProgressBarHidden(progress: Int): Boolean {
            if (progress < progressMax) {
                val progressBar: ProgressBar = findViewById(ResourceIds.facebookCommentsProgressBar)
                return progressBar.visibility == View.GONE
            }

            return false
        }

        override fun onCloseWindow(window: WebView?) {}

        @SuppressLint("SetJavaScriptEnabled")
        override fun onCreateWindow(view: WebView?,
                                    isDialog: Boolean,
                                    isUserGesture: Boolean,
                                    resultMsg: Message): Boolean {
            // Each popup is a new WebView built on the application context. It fills the container
            // and, being added last, is drawn above the main WebView.
            popUpWebView = WebView(applicationContext)
            popUpWebView.isVerticalScrollBarEnabled = false
            popUpWebView.isHorizontalScrollBarEnabled = false
            popUpWebView.webViewClient = CommentsWebViewClient(context, postUrl, newsSectionName, newsTitle, actionName, appStoryId, appContentSource)
            popUpWebView.webChromeClient = this
            popUpWebView.settings.javaScriptEnabled = true
            popUpWebView.settings.domStorageEnabled = true
            popUpWebView.settings.setSupportZoom(false)
            popUpWebView.settings.builtInZoomControls = false
            popUpWebView.settings.setSupportMultipleWindows(true)
            popUpWebView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            findViewById<FrameLayout>(ResourceIds.facebookCommentsWebViewContainer).addView(popUpWebView)

            // Passing the new view through the transport and sending the message tells the opener
            // which WebView hosts the window; returning true reports that a window was created.
            val transport: WebView.WebViewTransport = resultMsg.obj as WebView.WebViewTransport
            transport.webView = popUpWebView
            resultMsg.sendToTarget()
            return true
        }

        /**
         * For example, progress 30 with the bar GONE makes the bar visible at 30, and progress 100
         * sets the value and then hides the bar.
         */
        override fun onProgressChanged(view: WebView?, progress: Int) {
            val progressBar = findViewById<ProgressBar>(ResourceIds.facebookCommentsProgressBar)
            progressBar?.let {
                if (isProgressBarHidden(progress)) {
                    it.visibility = View.VISIBLE
                }

                it.progress = progress
                if (progress == progressMax) {
                    it.visibility = View.GONE
                }
            }
        }

        /**
         * Returning true marks every console message as handled, so the WebView does not process
         * it further.
         */
        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
            return true
        }
    }

    /**
     * Records the screen as a story-level analytics action, with the same appstoryid and
     * appcontentsource parameters that a later comment submission sends.
     */
    private fun trackStoryView(newsSectionName: String,
                              newsTitle: String,
                              appStoryId: String,
                              appContentSource: String) {
        val appContentSource = appContentSource.replace(getString(R.string.image_byline), "").trim()
        val events = hashMapOf(
                "appstoryid" to appStoryId,
                "appcontentsource" to appContentSource
        )

        omnitureService.trackAction(this,
                AnalyticsUtils.normalizeSectionName(newsSectionName),
                newsTitle,
                OmnitureService.PageLevel.Story, // track as a story, not top level section
                actionName,
                params = events)
    }

    /**
     * Called from onCreate and again after each popup closes. Every call replaces both clients,
     * reapplies the settings and reloads the comments page from the start.
     */
    private fun configureWebView(postUrl: String,
                                 newsSectionName: String,
                                 newsTitle: String,
                                 appStoryId: String,
                                 appContentSource: String) =
            findViewById<WebView>(ResourceIds.facebookCommentsWebView).run {
                webViewClient = CommentsWebViewClient(this@FacebookCommentsActivity,
                        postUrl,
                        newsSectionName,
                        newsTitle,
                        actionName,
                        appStoryId,
                        appContentSource)
                webChromeClient = CommentsChromeClient(
                        this@FacebookCommentsActivity,
                        postUrl,
                        newsSectionName,
                        newsTitle,
                        actionName,
                        appStoryId,
                        appContentSource)

                configureWebSettings()
                // Cookies are accepted for this WebView. On Lollipop and later, third-party
                // cookies for this view and mixed http/https content are allowed as well.
                CookieManager.getInstance().setAcceptCookie(true)

                if (AndroidCommons.isApiLevelAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
                    settings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                    CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
                }

                // The base URL gives the inline page an http origin; the SDK src names https
                // explicitly.
                loadDataWithBaseURL("http://www.newsroom.example", buildCommentsHtml(postUrl),
                        "text/html", "UTF-8", null)
            }

    /**
     * Builds a minimal page containing the fb-root element, a loader that inserts the SDK script
     * once (it stops if an element with the facebook-jssdk id already exists), and the comments
     * element. The post URL is HTML-escaped before it goes into data-href, so quotes or ampersands
     * cannot break the attribute. The SDK locale comes from a string resource, and comments are
     * ordered newest first.
     */
    private fun buildCommentsHtml(postUrl: String): String {
        return "<!doctype html> " +
                "<html lang=\"en\"> " +
                "<head></head> " +
                "<body> " +
                "<div id=\"fb-root\"></div> " +
                "<script>(function(d, s, id) { " +
                "var js, fjs = d.getElementsByTagName(s)[0]; " +
                "if (d.getElementById(id)) return; " +
                "js = d.createElement(s); " +
                "js.id = id; " +
                "js.src = \"https://connect.facebook.net/${getString(R.string.facebook_comments_locale)}/sdk.js#xfbml=1&version=v2.6\"; " +
                "fjs.parentNode.insertBefore(js, fjs); " +
                "}(document, 'script', 'facebook-jssdk'));</script> " +
                "<div class=\"fb-comments\" data-href=\"${TextUtils.htmlEncode(postUrl)}\" data-numposts=\"${numPosts}\" data-order-by=\"reverse_time\"></div> " +
                "</body> " +
                "</html>"
    }
}

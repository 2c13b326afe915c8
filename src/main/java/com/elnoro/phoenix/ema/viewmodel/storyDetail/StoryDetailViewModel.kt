/*
 * Backs the story detail screen: it loads ad settings with the user's subscription status, gallery
 * or lead images, video sources and a "more in series" list, and builds and loads the story HTML
 * into a WebView. Results reach the view mostly as StoryEvent values on one LiveData, with Rx work
 * held in a shared CompositeDisposable that is disposed in onCleared. Series navigation shows a
 * bottom sheet under a fixed fragment tag, then later finds it by that tag to dismiss it when a
 * story is tapped or the list is closed. Link taps and page-finished callbacks come back through
 * WebViewClient objects built for the device's API level.
 */
package com.elnoro.phoenix.ema.viewmodel.storyDetail

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import arrow.core.Option
import arrow.core.Try
import com.apptentive.android.sdk.Apptentive
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.rx.RxSchedulers
import com.elnoro.phoenix.ema.services.ConfigService
import com.elnoro.phoenix.ema.services.NewsService
import com.elnoro.phoenix.ema.services.UserSessionService
import com.elnoro.phoenix.ema.services.api.commons.model.FacebookGraphShare
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.services.api.config.model.response.MarketTimezone
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.findOwnerFragmentActivity
import com.elnoro.phoenix.ema.util.common.getLogTag
import com.elnoro.phoenix.ema.util.common.isViewModelTablet
import com.elnoro.phoenix.ema.util.ui.VideoEnabledWebChromeClient
import com.elnoro.phoenix.ema.util.ui.VideoEnabledWebView
import com.elnoro.phoenix.ema.view.StoryDetailActivity
import com.elnoro.phoenix.ema.view.StoryDetailBaseUI
import com.elnoro.phoenix.ema.view.fragment.SeriesToutBottomSheetFragment
import com.elnoro.phoenix.ema.view.fragment.StoryItem
import com.jalvivo.rxbilling.client.RxBilling
import com.miamiherald.droid.dolphinsfball.R
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction

class StoryDetailViewModel(
    private val newsService: NewsService,
    private val sectionService: ConfigService,
    private val omnitureService: OmnitureService,
    private val userService: UserSessionService,
    private val rxBilling: RxBilling,
    application: Application
) : BaseViewModel(application) {


    /**
     * Plain flags the view reads and writes through the getters and setters below. Nothing in this
     * class derives them, and they live as long as the ViewModel, not the Activity.
     */
    private var subscribed = false
    private var loading = false
    /**
     * Single event stream for the view. Rx callbacks that may run off the main thread use
     * postValue, and callbacks already on the main thread use value.
     */
    private val state = MutableLiveData<StoryEvent>()
    /**
     * Every subscription is added here so onCleared can cancel them together.
     */
    private val disposables = CompositeDisposable()

    /**
     * Used both to show the series sheet and to find it again for removal, so the two places must
     * keep using this same value.
     */
    private val seriesFragmentTag = "TOUT_FRAGMENT_TAG"


    // True when the signed-in user has an active subscription or any purchase exists
    private fun checkSubscription(): Single<Boolean> =
        Single.zip(
            userService.observeUser().first(Option.empty()),
            rxBilling.querySubscriptionSkuDetails().onErrorReturn(PurchasesErrorFallback.instance),
            SubscriptionChecker.instance
        )

    /**
     * zipWith pairs each ads emission with the subscription Single turned into a Flowable. That
     * side emits once, so only the first ads emission ever reaches the view.
     */
    fun loadAds() {
        disposables.add(sectionService.getAds()
            .zipWith(checkSubscription().toFlowable(), AdsFlagCombiner.instance)
            .observeOn(RxSchedulers.trampoline())
            .subscribe({
                // Uses setValue, which LiveData allows only on the main thread; the trampoline
                // scheduler keeps delivery on whichever thread emitted.
                state.value = SetStoryData(it.first, it.second)
            }, {
                // The same fixed message is logged whether the ads source or the subscription
                // check failed.
                LogEntriesService.instance.logError(
                    getLogTag(),
                    "Empty Data Found.",
                    "No ads configuration available"
                )
            }))
    }

    fun getMarketTimezone(): Option<MarketTimezone> = sectionService.getMarketTimezone()

    fun getState(): LiveData<StoryEvent> = state
    fun getLoading() = loading
    fun getSubscribed() = subscribed

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun setSubscribed(subscribed: Boolean) {
        this.subscribed = subscribed
    }

    /**
     * Returns the share lookup as a LiveData of Try, so a failure arrives as a value rather than
     * an exception.
     */
    fun fetchFacebookShare(href: String?): LiveData<Try<FacebookGraphShare>> =
        toLiveData(newsService.fetchFacebookShare(href))

    /**
     * Returns an empty string when there are no lead items or none has assetType "videoIngest".
     */
    private fun findVideoHref(news: News): String {
        return news.leadItems?.firstOrNull { it.assetType == "videoIngest" }?.href
            ?: ""
    }

    // Uses the story's own Brightcove id, else the one of its first video lead item
    private fun findBrightcoveId(news: News): String =
        if (news.brightcoveId.isNullOrEmpty()) {
            // For example, brightcoveId "" with lead items [photo, videoIngest with id "A"] gives
            // "A". With no videoIngest item the result is "".
            news.leadItems?.firstOrNull { it.assetType == "videoIngest" }?.brightcoveId ?: ""
        } else {
            news.brightcoveId ?: ""
        }

    /**
     * If leadItems is null, the result is one LeadItem holding only the story thumbnail. If
     * leadItems exists but none shares the thumbnail, filter gives an empty list, not the
     * fallback.
     */
    private fun getDummyLeadItemList(currentNews: News): List<LeadItem> =
        currentNews.leadItems?.filter { currentNews.thumbnail == it.thumbnail }
            ?: listOf(LeadItem(thumbnail = currentNews.thumbnail))

    fun loadNewsContent(news: News) {
        // A story is treated as a gallery when either its section's content type or its own asset
        // type equals "gallery", ignoring case.
        if (AndroidCommons.sectionContentTypeFn(news.sectionName)
                .equals("gallery", true) || news.assetType.equals(
                "gallery",
                true
            )
        ) {
            // The gallery id is whatever follows the fixed publications prefix in the story href.
            // The result is posted because the fetch callback may arrive off the main thread.
            disposables.add(
                newsService.fetchPhotoGallery(
                    news.href.split("https://api.publisher.example/mobile-api/v1/publications/")[1],
                    news.title.toString(),
                    news.sectionName
                )
                    .subscribe({ leadItems ->
                        state.postValue(SetGallery(leadItems))
                    }, {
                        LogEntriesService.instance.logError(
                            getLogTag(),
                            "Failed to Load Photo Gallery.",
                            it.message.toString()
                        )
                    })
            )
        } else {
            // Non-gallery stories get their images straight away, with no fetch.
            state.postValue(SetGallery(getDummyLeadItemList(news)))
        }
    }

    override fun onCleared() {
        super.onCleared()
        // dispose, unlike clear, also makes any later add dispose its argument at once, so nothing
        // started after this point can post to state.
        disposables.dispose()
    }

    fun showSeriesTout(context: Context, news: News?) {

        // The series sheet is built only when the story has a tout with a story list. Tracking
        // below still runs for any non-null news.
        if (news != null && news.storiesTout?.stories != null) {

            val readStateObservable =
                newsService.fetchReadStates(news.storiesTout!!.stories!!)

            // Each tout story is fetched in full to learn its subscriber and lock flags. flatMap
            // may finish these out of order, which is why they are matched by id below and not by
            // position.
            val apiStoriesObservable = Flowable
                .fromIterable(news.storiesTout!!.stories!!)
                .flatMap {
                    newsService.fetchNews(it.id, news.sectionName)
                }
                .toList()
                .toFlowable()

            disposables.add(Flowable.zip(
                readStateObservable, apiStoriesObservable,
                BiFunction<List<Pair<LeadItem.Story, Boolean>>, List<News>, List<StoryItem>>
                { readStates, apiStories ->


                    readStates.map {
                        // The list order comes from the read states. A story whose fetch returned
                        // no matching id gets null here, and the flags then default to false.
                        Triple(it.first, it.second, apiStories.firstOrNull { story ->
                            story.id == it.first.id
                        })
                    }.map {
                        // The first argument marks the entry for the story now on screen. For
                        // example, tout ids [10, 11] viewed from story 11 give [false, true].
                        StoryItem(
                            it.first.id == news.id,
                            it.second,
                            it.first,
                            it.third?.isSubscriberOnly ?: false,
                            it.third?.isLockClosed ?: false
                        )
                    }
                }).subscribeOn(
                RxSchedulers.io()
            ).observeOn(RxSchedulers.trampoline())
                .subscribe({
                    val storiesSheet = SeriesToutBottomSheetFragment.newInstance(
                        news,
                        it
                    )

                    // The sheet is added under seriesFragmentTag so dismissSeriesFragment can find
                    // it later.
                    storiesSheet.show(
                        (context as FragmentActivity).supportFragmentManager,
                        seriesFragmentTag
                    )
                }, {
                    LogEntriesService.instance.logError(
                        getLogTag(), "Failed to get story read state", it.message ?: ""
                    )
                }))

        }

        // trackSeriesNavigation does nothing when the story has no tout.
        news?.also { trackSeriesNavigation("More Stories in Series", "Series Navigation List", it) }
    }

    /**
     * When the story already carries a source URI, the event is posted at once with empty title
     * and Brightcove id fields. Otherwise the sources are fetched from the first video lead item's
     * href.
     */
    fun loadVideoSource(news: News, ads: Ads?) {
        val brightCoveId: String = findBrightcoveId(news)
        var videoUri: Option<String> =
            Option.fromNullable(news.sources?.firstOrNull()?.uri)
        if (videoUri.isDefined()) {
            state.postValue(
                OpenBrightCove(
                    brightCoveId,
                    videoUri,
                    ads,
                    news.photographer ?: "",
                    "",
                    "",
                    news.publication,
                    news.id
                )
            )
        } else {
            disposables.add(
                newsService.fetchSources(findVideoHref(news))
                    .subscribe({
                        // The `?: ""` means this Option is always defined. A missing URI arrives
                        // as an empty string rather than as an empty Option.
                        videoUri =
                            Option.fromNullable(it.firstOrNull()?.sources?.firstOrNull()?.uri ?: "")
                        // In this path the photographer, title, Brightcove id and publication come
                        // from the first fetched source, not from the story. The id passed first
                        // still comes from findBrightcoveId.
                        state.postValue(
                            OpenBrightCove(
                                brightCoveId,
                                videoUri,
                                ads,
                                it.firstOrNull()?.photographer ?: "",
                                it.firstOrNull()?.title ?: "",
                                it.firstOrNull()?.brightcoveId ?: "",
                                it.firstOrNull()?.publication ?: "",
                                news.id
                            )
                        )
                    }, {
                        LogEntriesService.instance.logError(
                            getLogTag(),
                            "Empty Data Found.",
                            "Error getting the video sources"
                        )
                    })
            )
        }
        // The engagement event fires when playback is requested, before any asynchronous source
        // fetch has finished.
        Apptentive.engage(getApplication(), "play_video")
    }

    private fun openStoryDetail(context: Context, story: LeadItem.Story, news: News) {

        // Opens the tapped series story as a single-story screen at index 0, flagged as coming
        // from the series list.
        val intent = Intent(context, StoryDetailActivity::class.java)
        intent.putExtra("load_news_id_key", story.id)
        intent.putExtra("news_index_key", 0)
        intent.putExtra(
            "section_title_key",
            news.sectionName
        )
        intent.putExtra("is_single_story", true)
        intent.putExtra("is_opened_from_series_list", true)

        ContextCompat.startActivity(context, intent, null)
    }

    /**
     * The story is marked read and the sheet dismissed first. Tapping the story already shown only
     * closes the sheet.
     */
    fun onSeriesStoryClicked(context: Context, story: LeadItem.Story, news: News) {
        newsService.markAsRead(story)

        dismissSeriesFragment(context)

        if (story.id != news.id) {
            openStoryDetail(context, story, news)
        }
    }

    private fun getStoryCss(context: Context): String =
        context.resources.getString(R.string.css_story)

    // Client used on API levels below 24
    private fun createLegacyWebViewClient(
        context: Context, ads: Ads,
        news: News, activity: Activity,
        newsService: NewsService, omnitureService: OmnitureService
    ) = object : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // Only the main content WebView reports completion, with its content height, so other
            // WebViews using this client are ignored.
            if (view != null && view.id == R.id.newsContentWebView) {
                state.value = OnContentPageFinished(ads, view.contentHeight)
            }
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
            StoryDetailBaseUI.handleLinkClick(
                url,
                context,
                news,
                activity,
                ads,
                newsService,
                omnitureService
            )
            // Returning true stops the WebView from loading any link itself; every navigation goes
            // through handleLinkClick.
            return true
        }
    }

    /**
     * Removes the sheet, then records the close as a navigation action.
     */
    fun onSeriesListClosed(context: Context, news: News) {
        dismissSeriesFragment(context)
        trackSeriesNavigation("Series List Closed", "Series Navigation List", news)
    }

    private fun trackSeriesNavigation(
        linkName: String,
        linkText: String,
        news: News
    ) {
        // The series title is sent both as the page name argument and as the series name entry.
        news.storiesTout?.let {
            omnitureService.trackAction(
                getApplication(),
                news.sectionName,
                it.title,
                OmnitureService.PageLevel.Story,
                "appseriesnavigation",
                linkName,
                mapOf(
                    "appnav" to linkText,
                    "appseriesname" to it.title
                )
            )
        }
    }

    private fun dismissSeriesFragment(context: Context) {
        // When no owning FragmentActivity or no fragment under the tag is found, nothing happens.
        // commit schedules the removal rather than running it at once.
        context.findOwnerFragmentActivity()?.supportFragmentManager?.also { fm ->
            val fragment = fm.findFragmentByTag(seriesFragmentTag)
            fragment?.also {
                fm.beginTransaction().let { ft ->
                    ft.remove(it)
                    ft.commit()
                }
            }
        }
    }

    fun loadStoryContent(
        context: Context,
        activity: FragmentActivity,
        news: News,
        newsContentWebView: VideoEnabledWebView, ads: Ads?,
        chromeClient: VideoEnabledWebChromeClient?,
        isSubscriber: Boolean
    ) {
        // Supplies the tablet flag from isViewModelTablet and passes this ViewModel's own
        // services. renderStoryHtml separately reads R.bool.isTablet for padding, so the two
        // tablet checks can differ.
        renderStoryHtml(
            news,
            newsContentWebView,
            context,
            ads,
            isViewModelTablet(),
            activity,
            chromeClient,
            newsService,
            omnitureService,
            isSubscriber
        )
    }

    @SuppressLint("SetJavaScriptEnabled")
    fun renderStoryHtml(
        currentNews: News,
        newsContentWebView: VideoEnabledWebView,
        context: Context,
        ads: Ads?,
        isTablet: Boolean,
        activity: Activity,
        chromeClient: VideoEnabledWebChromeClient?,
        newsService: NewsService,
        omnitureService: OmnitureService,
        isSubscriber: Boolean
    ) {

        // Cookies are enabled before loading so the page can set them.
        CookieManager.getInstance().setAcceptCookie(true)

        // Fills the story template's placeholders in turn: CSS, subscriber message, pill flag,
        // padding (24 on tablets, 16 otherwise), dateline and content. For example, isSubscriber
        // true gives the pill flag "true".
        val storyHtml = context.resources.getString(R.string.html_story)
            .replace("/* %story_css% */", getStoryCss(context))
            .replace("%subscriber_only%", context.getString(R.string.news_subscriber_message))
            .replace("%display_subscriber_only_pill%", if (isSubscriber) "true" else "false")
            .replace("%content_horizontal_padding%", if (context.resources.getBoolean(R.bool.isTablet)) "24" else "16")
            .replace(
                "<!-- %dateline_placeholder% -->",
                buildDatelineHtml(currentNews, context)
            )
            .replace(
                "<!-- %content_placeholder% -->",
                StoryDetailBaseUI.buildContent(
                    currentNews,
                    context,
                    ads,
                    isTablet
                )
            )
        val webSettings = newsContentWebView.settings
        webSettings.javaScriptEnabled = true
        // JavaScript is enabled for the story page, and wide viewport lets it honour its own
        // viewport settings.
        webSettings.useWideViewPort = true

        // API 24 and above gets the client that reads links from WebResourceRequest, plus
        // third-party cookies for this WebView. Older levels get the String-based client.
        if (Build.VERSION.SDK_INT >= 24) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(newsContentWebView, true)
            newsContentWebView.webViewClient =
                createWebViewClient(context, ads as Ads, currentNews, activity, newsService, omnitureService)
        } else {
            CookieManager.getInstance().setAcceptCookie(true)
            newsContentWebView.webViewClient =
                createLegacyWebViewClient(context, ads as Ads, currentNews, activity, newsService, omnitureService)
        }

        // With a null chromeClient, the WebView keeps whatever chrome client it already has.
        if (chromeClient != null)
            newsContentWebView.webChromeClient = chromeClient

        // The HTML goes in as a string with a fixed base URL, so relative references resolve
        // against that base. No history URL is set.
        newsContentWebView.loadDataWithBaseURL(
            "http://localhost",
            storyHtml,
            "text/html; charset=UTF-8",
            "UTF-8",
            null
        )
    }

    private fun buildDatelineHtml(news: News, context: Context): String {
        // A null or empty dateline yields "", which removes the placeholder from the page.
        return if (!news.dateLine.isNullOrEmpty()) {
            val datelineHtml = context.resources.getString(
                R.string.html_story_dateline
            ).replace("%dateline%", news.dateLine!!)
            datelineHtml
        } else {
            ""
        }
    }

    private fun createWebViewClient(
        context: Context, ads: Ads,
        news: News, activity: Activity,
        newsService: NewsService, omnitureService: OmnitureService
    ) = object : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            if (view != null && view.id == R.id.newsContentWebView) {
                state.value = OnContentPageFinished(ads, view.contentHeight)
            }
        }

        // Same contract as the legacy client, but the URL comes from the request.
        @SuppressLint("NewApi")
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            // If request is null, toString on the null Uri yields the text "null", and that is
            // passed on as the URL.
            val url = request?.url.toString()

            StoryDetailBaseUI.handleLinkClick(
                url, context, news, activity, ads, newsService,omnitureService
            )

            return true
        }
    }
}

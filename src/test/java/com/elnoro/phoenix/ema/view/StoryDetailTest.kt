/*
 * Opens StoryDetailActivity under Robolectric with intents like the app's own and checks what a
 * reader meets: the story pager, paywall panels decided by metering requests to StandInServer, the
 * series sheet, comments, sharing and ad slots. setUp resets the server, fixes ANDROID_ID and
 * caches the server config before any screen opens. Activities are built through open(), which
 * keeps their controllers so readInTurn can tear each one down. page() waits for the
 * StoryDetailFragment at the pager's current item, and panel() waits for the metering POSTs and
 * the story HTML before reporting which stop panel, if any, is shown.
 */
package com.elnoro.phoenix.ema.view

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.provider.Settings
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.BillingFlowParams
import com.elnoro.phoenix.ema.ResourceIds
import com.elnoro.phoenix.ema.binding.AbstractStopPanelBinding
import com.elnoro.phoenix.ema.binding.PaywallSignInBinding
import com.elnoro.phoenix.ema.binding.StoryDetailBinding
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.services.ConfigService
import com.elnoro.phoenix.ema.services.NewsService
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.standin.StandInServer
import com.elnoro.phoenix.ema.view.createaccountstoppanel.CreateAccountStopPanelFragment
import com.elnoro.phoenix.ema.view.fragment.SeriesToutBottomSheetFragment
import com.elnoro.phoenix.ema.view.fragment.StoryDetailFragment
import com.elnoro.phoenix.ema.view.fragment.StoryDetailViewPagerFragment
import com.elnoro.phoenix.ema.view.paywall.StopPaywallFragment
import com.elnoro.phoenix.ema.view.paywall.SubscriberOnlyPaywallFragment
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.jalvivo.rxbilling.client.PurchasesUpdate
import com.jalvivo.rxbilling.client.RxBilling
import com.miamiherald.droid.dolphinsfball.R
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

/**
 * The story screen as the app opens it: a section's stories handed over with the position that
 * was tapped, or one story by id (series list, deep link), read from the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class StoryDetailTest {

    private val app get() = RuntimeEnvironment.getApplication()
    private val koin get() = KoinContextHandler.get()

    @Before
    fun setUp() {
        StandInServer.start()
        StandInServer.reset()
        // A fixed ANDROID_ID, so the device id the app reads is the same in every test.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-story")
        // The launch screen leaves the server config cached; the paywall reads it from there.
        koin.get<ConfigService>().findSections(false).subscribeOn(Schedulers.io()).blockingFirst()
    }

    @After
    fun tearDown() = stopKoin()

    private fun waitUntil(what: String, condition: () -> Boolean) {
        // Fifteen seconds of real time. The looper is idled once more after success, so work
        // posted by the last step also runs.
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        ShadowLooper.idleMainLooper()
    }

    private fun <T> await(flowable: Flowable<T>): T {
        var value: T? = null
        // Waits through waitUntil for the first item and then disposes, so only that item is
        // returned; a stream that never emits fails at the deadline.
        val disposable = flowable.subscribe { value = it }
        waitUntil("a value") { value != null }
        disposable.dispose()
        return value!!
    }

    /**
     * Controllers of the activities opened, newest last; readInTurn removes and destroys each one
     * it opened.
     */
    private val opened = mutableListOf<ActivityController<StoryDetailActivity>>()

    private fun open(intent: Intent): StoryDetailActivity =
        Robolectric.buildActivity(StoryDetailActivity::class.java, intent).setup().also { opened += it }.get()

    /** Reads the stories in turn, going back from each, and returns whether each met a panel. */
    private fun readInTurn(vararg ids: String) = ids.mapIndexed { read, id ->
        val panel = openById(id).page().panel(read + 1)
        // read + 1 is the total number of metering POSTs expected so far, so the first story waits
        // for one and the third for three. Each activity is paused, stopped and destroyed before
        // the next one opens.
        opened.removeAt(opened.size - 1).pause().stop().destroy()
        panel
    }

    /** The story by id, as the series list (and a deep link) opens it. */
    private fun openById(id: String, section: String = "News") = open(Intent(app, StoryDetailActivity::class.java)
        .putExtra("load_news_id_key", id).putExtra("section_title_key", section).putExtra("is_single_story", true))

    /**
     * first() throws when no story pager fragment is attached.
     */
    private fun StoryDetailActivity.pager() =
        supportFragmentManager.fragments.filterIsInstance<StoryDetailViewPagerFragment>().first()

    private fun StoryDetailActivity.page(): StoryDetailFragment {
        var page: StoryDetailFragment? = null
        waitUntil("the story page") {
            // The pager can hold several story pages. The visible one is the page whose
            // news_index_key argument equals the ViewPager's current item and whose view exists.
            val pager = supportFragmentManager.fragments.filterIsInstance<StoryDetailViewPagerFragment>().firstOrNull()
            val item = pager?.view?.findViewById<ViewPager>(ResourceIds.storyViewPager)?.currentItem
            page = pager?.childFragmentManager?.fragments?.filterIsInstance<StoryDetailFragment>()
                ?.firstOrNull { it.arguments?.getInt("news_index_key") == item && it.view != null }
            page != null
        }
        return page!!
    }

    /**
     * The HTML last given to the story WebView through loadDataWithBaseURL; null until it has been
     * loaded.
     */
    private fun StoryDetailFragment.html() =
        shadowOf(requireView().findViewById<WebView>(ResourceIds.newsContentWebView)).lastLoadDataWithBaseURL?.data

    /** Waits for the metering answer, then returns the panel it put into the story, if any. */
    private fun StoryDetailFragment.panel(meteredStories: Int): Fragment? {
        waitUntil("the metering answer") {
            // Counted since the reset in setUp, so a count of n means the n-th metered story of
            // the test.
            StandInServer.received().count { it.startsWith("POST https://mpp.newsroom.example/api/v1/metering/custom") } >= meteredStories
        }
        waitUntil("the paywall decision") { html() != null }
        // A short real-time pause and one more idle give the panel fragment time to be added after
        // the decision.
        Thread.sleep(300)
        ShadowLooper.idleMainLooper()
        // A panel fragment that is attached but whose container is not visible counts as no panel.
        return childFragmentManager.findFragmentByTag("STOP_PANEL_FRAGMENT_TAG")
            ?.takeIf { requireView().findViewById<View>(ResourceIds.stop_paywall_container).visibility == View.VISIBLE }
    }

    private fun TextView.clickLink(label: String) {
        val spanned = text as Spanned
        // Finds the clickable span covering the label and invokes it, as a tap on the link would.
        val start = spanned.indexOf(label)
        spanned.getSpans(start, start + label.length, ClickableSpan::class.java).first().onClick(this)
    }

    @Test
    fun storiesOfASectionOpenAtTheTappedOneAndSwipeToTheNext() {
        // The section list's stories, newest first, as the list holds them.
        val news = listOf("201", "202").map { await(koin.get<NewsService>().fetchNews(it, "Sports")) }
        // The list is passed through StoryDetailActivity's static setter before the activity
        // opens, and news_index_key 0 selects its first story.
        StoryDetailActivity.setNewsList(news)
        val activity = open(Intent(app, StoryDetailActivity::class.java)
            .putExtra("section_title_key", "Sports").putExtra("news_index_key", 0))

        val first = activity.page()
        assertEquals(news[0].title, first.requireView().findViewById<TextView>(ResourceIds.newsTitleTextView).text)
        waitUntil("the story HTML") { first.html() != null }
        assertTrue(first.html()!!.contains(news[0].content!!))
        // The lead image takes no text: the system gets no input connection from it, or one that works.
        first.requireView().findViewById<MainStageAreaView>(ResourceIds.leadAssetImageView)
            .onCreateInputConnection(EditorInfo())?.getTextBeforeCursor(1, 0)

        // Setting the ViewPager's item directly moves to the second story, as a swipe would.
        activity.pager().requireView().findViewById<ViewPager>(ResourceIds.storyViewPager).currentItem = 1
        val second = activity.page()
        assertEquals(news[1].title, second.requireView().findViewById<TextView>(ResourceIds.newsTitleTextView).text)

        // Back hands the list the position of the story read last.
        activity.onBackPressed()
        // After the move to index 1, back finishes with RESULT_OK and the index 1.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals(1, shadowOf(activity).resultIntent.getIntExtra("news_index_key", -1))
    }

    @Test
    fun subscriberOnlyStoryShowsTheSubscriberPaywallWhoseSubscribeOpensThePlans() {
        // Story 102 is expected to meet the SubscriberOnlyPaywallFragment after one metered
        // request.
        val page = openById("102").page()
        val panel = page.panel(1) as SubscriberOnlyPaywallFragment

        val binding = DataBindingUtil.findBinding<PaywallSignInBinding>(panel.requireView())!!
        assertTrue(binding.messageTextView.text.toString().contains(app.getString(R.string.paywall_sign_in)))
        binding.signInButton.performClick()
        val plans = shadowOf(app).nextStartedActivity
        assertEquals("com.elnoro.phoenix.ema.view.signin.purchase.PurchaseActivity", plans.component!!.className)
        // The plans screen receives the story's analytics payload, which carries storyId 102.
        assertEquals("102", plans.getParcelableExtra<com.elnoro.phoenix.ema.domain.analytics.NewsAnalyticsPayload>("key_news_info")!!.storyId)
    }

    @Test
    fun theMeterLetsThreeStoriesThroughAndStopsTheFourthUntilTheReaderSignsIn() {
        // Three metered stories pass with no panel, and the fourth, 301, meets the
        // StopPaywallFragment.
        assertEquals(listOf(null, null, null), readInTurn("101", "201", "202"))
        val activity = openById("301", "Photos")
        val page = activity.page()
        val stop = page.panel(4) as StopPaywallFragment

        // The sign-in link is a clickable span inside the message text, not a button.
        DataBindingUtil.findBinding<PaywallSignInBinding>(stop.requireView())!!.messageTextView.clickLink(app.getString(R.string.paywall_sign_in))
        val signIn = shadowOf(activity).nextStartedActivityForResult
        assertEquals("com.elnoro.phoenix.ema.view.signin.SignInActivity", signIn.intent.component!!.className)
        // A RESULT_OK carrying a digital access name and an expiration far ahead is expected to
        // remove the panel.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, Intent()
            .putExtra("key_digital_access_name", "Digital")
            .putExtra("key_digital_access_expiration", "2099-01-01T00:00:00"))
        waitUntil("the stop panel to go") {
            page.requireView().findViewById<View>(ResourceIds.stop_paywall_container).visibility == View.GONE
        }
    }

    @Test
    fun aBuyerWithoutAccountIsStoppedByTheCreateAccountPanel() {
        // The test's own purchase: the billing stand-in alone never has one.
        val purchase = Purchase("""{"productId":"digital_monthly","purchaseToken":"token-1","purchaseState":1}""", "signature")
        // Replaces RxBilling for this test only. Connect, updates and the purchase flow never
        // complete, and the subscription query returns the single purchase.
        loadKoinModules(module(override = true) {
            single<RxBilling> {
                object : RxBilling {
                    override fun connect(): Flowable<com.android.billingclient.api.BillingClient> = Flowable.never()
                    override fun observeUpdates(): Flowable<PurchasesUpdate> = Flowable.never()
                    override fun querySubscriptionSkuDetails(): Single<List<Purchase>> = Single.just(listOf(purchase))
                    override fun querySkuDetails(skus: List<String>): Single<List<SkuDetails>> = Single.just(emptyList())
                    override fun launchFlow(activity: Activity, params: BillingFlowParams): Completable = Completable.never()
                }
            }
        })
        // Three stories use up the meter; their panels are not checked here.
        readInTurn("101", "201", "202")
        val activity = openById("301", "Photos")
        val page = activity.page()
        // With that purchase and no signed-in account, the fourth story meets the create-account
        // panel.
        val panel = page.panel(4) as CreateAccountStopPanelFragment

        val binding = DataBindingUtil.findBinding<AbstractStopPanelBinding>(panel.requireView())!!
        assertEquals(app.getString(R.string.create_account_stop_panel_already_have_account, "newsroom"), binding.messageView.text.toString())
        binding.actionButton.performClick()
        val createAccount = shadowOf(activity).nextStartedActivityForResult
        assertEquals("com.elnoro.phoenix.ema.view.signin.createaccount.CreateAccountActivity", createAccount.intent.component!!.className)
        // A RESULT_OK from account creation is expected to hide the panel.
        shadowOf(activity).receiveResult(createAccount.intent, Activity.RESULT_OK, Intent())
        waitUntil("the stop panel to go") {
            page.requireView().findViewById<View>(ResourceIds.stop_paywall_container).visibility == View.GONE
        }
    }

    @Test
    fun theSeriesToutListsTheSeriesAndATapOpensThatStory() {
        val activity = openById("201", "Sports")
        val page = activity.page()
        // Tapping the tout opens the series sheet, which is found by the tag TOUT_FRAGMENT_TAG.
        page.requireView().findViewById<View>(ResourceIds.toutContainer).performClick()

        var sheet: SeriesToutBottomSheetFragment? = null
        waitUntil("the series sheet") {
            sheet = activity.supportFragmentManager.findFragmentByTag("TOUT_FRAGMENT_TAG") as SeriesToutBottomSheetFragment?
            sheet?.view != null
        }
        val binding = DataBindingUtil.findBinding<StoryDetailBinding>(sheet!!.requireView())!!
        // The sheet's title counts two stories in the series.
        assertEquals(app.getString(R.string.tout_bottom_sheet_title, 2), binding.titleText.text.toString())
        val list = binding.storiesRecyclerView
        // The list is measured to exactly 720 px wide and at most 1280 px high, then laid out by
        // hand, so its two rows become child views.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 720, list.measuredHeight)
        assertEquals(2, list.childCount)
        // Tapping the second row opens story 202, marked as opened from the series list.
        list.getChildAt(1).performClick()

        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(StoryDetailActivity::class.java.name, opened.component!!.className)
        assertEquals("202", opened.getStringExtra("load_news_id_key"))
        assertTrue(opened.getBooleanExtra("is_opened_from_series_list", false))
        // The tapped story is kept as read.
        waitUntil("the read state") {
            // Waits until story 202's read state is true. single() requires exactly one result for
            // the one item asked about.
            koin.get<NewsService>().fetchReadStates(listOf(LeadItem.Story(id = "202"))).subscribeOn(Schedulers.io())
                .blockingFirst().single().second
        }
    }

    @Test
    fun theCommentCountComesFromTheGraphAndTheButtonOpensTheComments() {
        val activity = openById("101")
        val page = activity.page()
        val toolbar = activity.pager().requireView().findViewById<Toolbar>(ResourceIds.articleHeader)
        // The count 4 appears in the comment button's action view once it has loaded.
        waitUntil("the comment count") {
            toolbar.menu.findItem(R.id.articleCommentBtn).actionView
                ?.findViewById<TextView>(ResourceIds.numberOfFacebookComments)?.text == "4"
        }

        toolbar.menu.performIdentifierAction(R.id.articleCommentBtn, 0)
        var comments: Intent? = null
        // The comments screen is captured from the application's shadow.
        waitUntil("the comments screen") { shadowOf(app).nextStartedActivity?.also { comments = it } != null }
        assertEquals(FacebookCommentsActivity::class.java.name, comments!!.component!!.className)
        val screen = Robolectric.buildActivity(FacebookCommentsActivity::class.java, comments).setup().get()
        val webView = screen.findViewById<WebView>(ResourceIds.facebookCommentsWebView)
        // The comments page embedded in the WebView is pointed at the story's own URL.
        assertTrue(shadowOf(webView).lastLoadDataWithBaseURL.data.contains("data-href=\"${page.currentNewsUrl}\""))
    }

    @Test
    fun shareOffersTheStoryLinkAndStartsTheChosenApp() {
        val share = Intent(Intent.ACTION_SEND).setType("text/plain")
        // Registers one activity that handles plain-text ACTION_SEND, so the chooser has a target.
        shadowOf(app.packageManager).addResolveInfoForIntent(share, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.example.mail"; name = "com.example.mail.Compose" }
        })
        val activity = openById("101")
        val page = activity.page()
        activity.pager().requireView().findViewById<Toolbar>(ResourceIds.articleHeader)
            .menu.performIdentifierAction(R.id.articleShareBtn, 0)

        var chooser: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        // Share starts a chooser for a result, and its EXTRA_INTENT is the share intent being
        // offered.
        waitUntil("the share chooser") { shadowOf(activity).nextStartedActivityForResult?.also { chooser = it } != null }
        val offered = chooser!!.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The share text is the title, a blank line, then the URL.
        assertEquals("${page.currentNewsTitle}\n\n${page.currentNewsUrl}", offered.getStringExtra(Intent.EXTRA_TEXT))

        val chosen = Intent(offered).setComponent(ComponentName("com.example.mail", "com.example.mail.Compose"))
        // Returning the chosen component as the chooser's result makes the activity start that
        // app.
        shadowOf(activity).receiveResult(chooser!!.intent, Activity.RESULT_OK, chosen)
        assertEquals(ComponentName("com.example.mail", "com.example.mail.Compose"), shadowOf(activity).nextStartedActivity.component)
    }

    @Test
    fun adSlotsWithoutAnAdLeaveTheStoryReadable() {
        val activity = openById("101")
        val page = activity.page()
        waitUntil("the story HTML") { page.html() != null }
        val adhesion = activity.findViewById<android.view.ViewGroup>(R.id.storyAdhesionAdsContainer)
        // An adhesion PublisherAdView is added even though no ad is served.
        waitUntil("the adhesion ad") { adhesion.childCount > 0 }
        assertTrue(adhesion.getChildAt(0) is PublisherAdView)

        // The page has rendered: the box under the story asks for its ad.
        val webView = page.requireView().findViewById<WebView>(ResourceIds.newsContentWebView)
        // onPageFinished is called on the WebView's client directly to mark the page as rendered.
        shadowOf(webView).webViewClient.onPageFinished(webView, "http://localhost")
        waitUntil("the story box") {
            (page.childFragmentManager.findFragmentById(R.id.advertisementFragment)!!.view as android.view.ViewGroup).childCount > 0
        }
        // The title and the story text remain in place while the ad slots stay empty.
        assertEquals("Council approves riverside park", page.requireView().findViewById<TextView>(ResourceIds.newsTitleTextView).text)
        assertTrue(page.html()!!.contains("Work starts in spring."))
    }

    @Test
    fun anEntitledReaderSignedInMeetsNoPaywall() {
        // Entitled and signed in before the story opens, so the one metered story shows no panel.
        StandInServer.entitle("robin@newsroom.example")
        koin.get<com.elnoro.phoenix.ema.services.MppService2>().login("robin@newsroom.example", "robin-pass-1")
            .subscribeOn(Schedulers.io()).blockingFirst()
        assertNull(openById("102").page().panel(1))
    }

    @Test
    fun inlineAdSlotsFollowTheParagraphsAndTheDeviceKind() {
        // The ad config is read from the server config cached in setUp.
        val ads = koin.get<ConfigService>().getAds().blockingFirst()
        val news = await(koin.get<NewsService>().fetchNews("101", "News"))
        fun content(paragraphs: Int, tablet: Boolean) =
            StoryDetailBaseUI.buildContent(news.copy(content = "<p>line</p>".repeat(paragraphs)), app, ads, tablet)

        // Each content string has the given number of paragraphs. The test expects no inline slot
        // at 3 paragraphs, a first slot but no second one with the phone path at 4, and a second
        // slot with the tablet path at 8 paragraphs on a tablet.
        assertTrue(!content(3, false).contains("div-gpt-ad"))
        assertTrue(content(4, false).let { it.contains("div-gpt-ad-12345-1") && !it.contains("id=\"div-gpt-ad-12345-2\"") && it.contains("/1000/newsroom/phone") })
        assertTrue(content(8, true).let { it.contains("id=\"div-gpt-ad-12345-2\"") && it.contains("/1000/newsroom/tablet") })
    }
}

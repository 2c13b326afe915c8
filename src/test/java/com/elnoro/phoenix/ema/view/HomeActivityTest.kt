/*
 * Drives HomeActivity end to end under Robolectric against StandInServer. setUp loads the sections
 * as the launch screen would and stores them in PhoenixApplication, and each test then opens the
 * screen through launchHome. Data arrives on io threads, so every check goes through waitFor,
 * which alternately advances the main looper and sleeps until a condition holds. Helpers find the
 * visible page's RecyclerView through HomeActivity.currentFragment, turn its adapter items into
 * row titles and tap rows with synthetic touch events, while started() captures the next activity
 * the screen launches.
 */
package com.elnoro.phoenix.ema.view

import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.ResourceIds
import com.elnoro.phoenix.ema.binding.ActivityHomeBinding
import com.elnoro.phoenix.ema.binding.ActivityHomeBindingImpl
import com.elnoro.phoenix.ema.binding.HomeContentBindingImpl
import com.elnoro.phoenix.ema.binding.HomeFragmentBindingImpl
import com.elnoro.phoenix.ema.database.PhoenixDatabase
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.SimpleItem
import com.elnoro.phoenix.ema.exception.mpp.MppException
import com.elnoro.phoenix.ema.repository.config.ServerConfigDatabaseRepositoryCommand
import com.elnoro.phoenix.ema.services.ConfigService
import com.elnoro.phoenix.ema.services.MppService2
import com.elnoro.phoenix.ema.services.UserSessionService
import com.elnoro.phoenix.ema.standin.AndroidKeyStoreStandIn
import com.elnoro.phoenix.ema.standin.Routes
import com.elnoro.phoenix.ema.standin.StandInServer
import com.elnoro.phoenix.ema.util.inappbrowser.WebViewActivity
import com.elnoro.phoenix.ema.view.fragment.StoryDetailViewPagerFragment
import com.elnoro.phoenix.ema.view.settings.SettingsActivity
import com.elnoro.phoenix.ema.view.signin.SignInActivity
import com.elnoro.phoenix.ema.view.sectionsrecyclerview.NewsWithAdsAdapter
import com.elnoro.phoenix.ema.viewmodel.home.HomeViewModel
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.google.android.material.tabs.TabLayout
import com.miamiherald.droid.dolphinsfball.R
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The home screen as the launch screen opens it, once the config and its sections have come
 * from the stand-in server; stories, links and the e-edition come from the stand-in too.
 */
@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * These are getters, not stored values: each access reads the current application and Koin
     * context, and tearDown stops Koin after every test.
     */
    private val koin get() = KoinContextHandler.get()
    /**
     * Set by launchHome, so in tests that launch more than once it points at the newest instance;
     * page() filters fragments by it.
     */
    private lateinit var home: HomeActivity

    @Before
    fun setUp() {
        // Start and reset give each test a running server with no recorded requests, which the
        // received() checks below count on.
        StandInServer.start()
        StandInServer.reset()
        AndroidKeyStoreStandIn.install()
        // What the launch screen does before it starts the home screen.
        val sections = koin.get<ConfigService>().findSections(false).subscribeOn(Schedulers.io()).blockingFirst().orNull()!!
        // Sections are keyed by name, and the first one becomes the current section, matching Home
        // being the first tab.
        PhoenixApplication.sections = sections.map { it.name!! to it }.toMap()
        PhoenixApplication.currentSectionId = sections.first().name!!
    }

    @After
    fun tearDown() {
        // Brings StandInServer back up after tests that called down(), then stops Koin.
        StandInServer.start()
        stopKoin()
    }

    // As StartHomeHandler starts it.
    private fun launchHome(storyUrl: String? = null): HomeActivity {
        // The Launch extra and the SINGLE_TOP | CLEAR_TOP flags follow the launch path; a story
        // URL, when given, travels under key_story_url.
        val intent = Intent(app, HomeActivity::class.java).putExtra("Launch", true)
        storyUrl?.let { intent.putExtra("key_story_url", it) }
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
        home = Robolectric.buildActivity(HomeActivity::class.java, intent).setup().get()
        // setup() returns before the sections load; tabs appearing is the first sign that the
        // screen has its data.
        waitFor("the sections") { home.findViewById<TabLayout>(R.id.sectionListTabs).tabCount > 0 }
        return home
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        // Twenty seconds of real time. Each pass advances the main looper 20 ms of virtual time
        // and then sleeps 20 ms of real time, so work on io threads can post back.
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            // check fails the test with the named condition once the deadline has passed.
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    /**
     * currentFragment is shared across launches, so a fragment belonging to an earlier
     * HomeActivity instance is ignored. The result is null until the new page exists.
     */
    private fun page() = HomeActivity.currentFragment?.takeIf { it.activity === home }?.view

    /**
     * A section shows either a linear list or a grid, and whichever id is present is used.
     */
    private fun list(): RecyclerView? = page()?.findViewById(R.id.recyclerSection) ?: page()?.findViewById(R.id.gridSection)

    /**
     * Empty when the list or adapter is missing or is not a NewsWithAdsAdapter, so callers keep
     * waiting instead of failing.
     */
    private fun items(): List<Any> = (list()?.adapter as? NewsWithAdsAdapter)?.getItems().orEmpty().toList()

    // One per row (an ad row has none), and the titles alone.
    private fun rows() = items().map { (it as? News)?.title ?: (it as? SimpleItem)?.title.orEmpty() }

    /**
     * Titles only, for comparing content; use rows() where positions matter.
     */
    private fun titles() = rows().filter { it.isNotEmpty() }

    private fun showSection(name: String) {
        val tabs = home.findViewById<TabLayout>(R.id.sectionListTabs)
        (0 until tabs.tabCount).first { tabs.getTabAt(it)!!.text == name }.let { tabs.getTabAt(it)!!.select() }
        // Selecting the tab is not enough on its own: the wait also requires a page to exist and
        // the pager to have moved to the selected position.
        waitFor("the $name page") { page() != null && home.findViewById<ViewPager2>(R.id.mainSectionCollectionViewPager).currentItem == tabs.selectedTabPosition }
    }

    // A tap on the row, as the list's touch listener reads it; gives the row's position.
    private fun tapRow(title: String): Int {
        // A second tap on a row within the double-tap timeout would be read as a double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100L))
        // The page is filled again when the fetched config follows the cached one, and its partial
        // lists drop a pending scroll past their end: the row is looked for in the page as it is now.
        var position = -1
        // The position and the view are recomputed on each pass because the list can be refilled
        // between passes.
        var row: View? = null
        waitFor("row $title") {
            position = rows().indexOf(title)
            row = list()?.layoutManager?.findViewByPosition(position)
            // When the row is known but not laid out, the list is asked to scroll to it, and the
            // next pass checks again.
            if (row == null && position >= 0) list()!!.scrollToPosition(position)
            row != null
        }
        val list = row!!.parent as RecyclerView
        // The coordinates lie 5 px inside the row's top-left corner, in the list's own space, so
        // the hit test lands on this row.
        val x = row!!.left + 5f
        val y = row!!.top + 5f
        val time = SystemClock.uptimeMillis()
        // DOWN and UP share a down time and come 10 ms apart, far shorter than a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, x, y, 0))
        // The index counts ad rows too, so it is an adapter position; the story intent's
        // news_index_key is checked against it.
        return position
    }

    private fun started(action: () -> Unit): Intent {
        val shadow = shadowOf(home)
        // Drains any activities already started, so the intent returned belongs to action alone.
        while (shadow.nextStartedActivity != null) Unit
        action()
        var intent: Intent? = null
        // The intent is captured inside the wait because nextStartedActivity removes the intent it
        // returns.
        waitFor("a started screen") { intent = shadow.nextStartedActivity; intent != null }
        return intent!!
    }

    private fun banner() = home.findViewById<View>(R.id.noConnectionView)

    private fun signIn(entitled: Boolean) {
        // When asked for, entitlement is set on StandInServer before login, and the user that
        // login returns is then stored as the session.
        if (entitled) StandInServer.entitle("robin@newsroom.example")
        val user = koin.get<MppService2>().login("robin@newsroom.example", "robin-pass-1").subscribeOn(Schedulers.io()).blockingFirst()
        koin.get<UserSessionService>().logInUser(user)
    }

    private fun latestDialog(): AlertDialog {
        // Waits until the most recent dialog is showing; the cast fails if that dialog is not an
        // AppCompat AlertDialog.
        waitFor("a dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    @Test
    fun theSectionsAndTheirStoriesComeFromTheStandIn() {
        launchHome()
        val tabs = home.findViewById<TabLayout>(R.id.sectionListTabs)
        // Six tabs in config order, with Sports at index 2, the position a later test waits for.
        assertEquals(listOf("Home", "News", "Sports", "Video", "Photos", "More"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        // The home page: top stories, then each listed section under its sticky header with a
        // link to the section and an ad slot.
        waitFor("the home stories") { titles().contains("Riverton runners win relay final") }
        // titles() drops ad rows, so each listed section shows its name twice: once as the sticky
        // header before its stories and once as the link after them.
        assertEquals(listOf("Council approves riverside park", "Library extends weekend hours", "News",
            "Council approves riverside park", "Library extends weekend hours", "News",
            "Sports", "Riverton runners win relay final", "Youth league opens registration", "Sports"), titles())
        // The adhesion ad is placed; under the test no ad is served, and nothing breaks.
        waitFor("the adhesion ad") { home.findViewById<ViewGroup>(R.id.homeAdhesionAdsContainer).getChildAt(0) is PublisherAdView }

        showSection("News")
        waitFor("the news stories") { titles() == listOf("Council approves riverside park", "Library extends weekend hours") }
        // Pulling the list down asks the stand-in again.
        StandInServer.reset()
        // The listener is read from SwipeRefreshLayout's private mListener field and called
        // directly, in place of a drag gesture.
        val refresh = page()!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(refresh)
            as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitFor("the section asked again") { StandInServer.received().any { it.contains("/sections/news/limit/") } }
    }

    @Test
    fun offlineTheCachedStoriesShowUnderTheBannerAndWithoutCacheOnlyTheBanner() {
        launchHome()
        waitFor("the home stories") { titles().contains("Riverton runners win relay final") }
        // From here on every request fails, so whatever the screen shows next must come from the
        // cache.
        StandInServer.down()
        // The home screen's sections wait for the first config: offline, the cached one, however
        // soon the failed fetch ends the stream after it.
        val config = koin.get<ConfigService>()
        // Run 200 times to catch a race: each run must emit the cached config before the failed
        // fetch errors the stream, otherwise onErrorReturnItem yields false and the assert fails.
        repeat(200) { assertTrue(config.getMoreOptionsSection().firstOrError().map { true }.onErrorReturnItem(false).blockingGet()) }

        // A second launch while offline reads the stories cached by the first one.
        launchHome()
        waitFor("the cached stories") { titles().contains("Riverton runners win relay final") }
        waitFor("the banner") { banner().visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.no_connection_detected), home.findViewById<TextView>(R.id.noConnectionTextView).text)
        // Closing it hides it.
        home.findViewById<View>(R.id.noConnectionCloseButton).performClick()
        waitFor("the banner closed") { banner().visibility == View.GONE }

        // No stories kept (the config is, as the launch screen needs it).
        Completable.fromAction {
            // Runs on an io thread: the config is read from the local store, all tables are
            // cleared, and only the config is written back, which leaves no cached stories.
            val config = koin.get<ConfigService>().getServerConfigFromLocal().blockingFirst()
            koin.get<PhoenixDatabase>().clearAllTables()
            koin.get<ServerConfigDatabaseRepositoryCommand>().cacheServerConfig(config)
        }.subscribeOn(Schedulers.io()).blockingAwait()
        launchHome()
        waitFor("the banner") { banner().visibility == View.VISIBLE }
        waitFor("the home page") { page() != null }
        // With the banner up and the page created, the adapter holds no News items.
        assertTrue(items().none { it is News })
    }

    @Test
    fun whenTheConnectionReturnsTheBannerGoesAndTheSectionReloads() {
        // Launching offline raises the banner. The server is then restarted and reset, so only the
        // requests made by the reload are recorded.
        StandInServer.down()
        launchHome()
        waitFor("the banner") { banner().visibility == View.VISIBLE }
        StandInServer.start()
        StandInServer.reset()
        // The network is lost, then back.
        val manager = app.getSystemService(ConnectivityManager::class.java)
        // Loss and return of the network are simulated through the shadows: the status is changed
        // first and every registered callback is then told. A callback that reads the status
        // therefore sees the new state.
        val network = manager.activeNetwork!!
        val info = shadowOf(manager.getNetworkInfo(network))
        val callbacks = shadowOf(manager).networkCallbacks.toList()
        info.setConnectionStatus(NetworkInfo.State.DISCONNECTED)
        callbacks.forEach { it.onLost(network) }
        info.setConnectionStatus(NetworkInfo.State.CONNECTED)
        callbacks.forEach { it.onAvailable(network) }
        waitFor("the banner gone") { banner().visibility == View.GONE }
        // The sports request is part of loading the home page, so its arrival shows that the home
        // section reloaded.
        waitFor("the home stories asked again") { StandInServer.received().any { it.contains("/sections/sports/limit/") } }
        waitFor("the home stories") { titles().contains("Riverton runners win relay final") }
    }

    @Test
    fun aStoryOpensTheStoryScreenAHeaderItsSectionAndTheMenuTheSettings() {
        launchHome()
        waitFor("the home stories") { titles().contains("Riverton runners win relay final") }
        var position = -1
        // position is assigned inside the action, so the tap and the capture of the started screen
        // go together.
        val story = started { position = tapRow("Riverton runners win relay final") }
        assertEquals(StoryDetailActivity::class.java.name, story.component!!.className)
        // The story screen receives the tapped row's adapter position and the title of the current
        // section.
        assertEquals(position, story.getIntExtra("news_index_key", -1))
        assertEquals("Home", story.getStringExtra("section_title_key"))

        // Each minute the times shown are refreshed.
        var refreshed = false
        // Registered after the tap, so only later range changes count; the time-tick broadcast is
        // expected to cause one.
        list()!!.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) { refreshed = true }
        })
        app.sendBroadcast(Intent(Intent.ACTION_TIME_TICK))
        waitFor("the times refreshed") { refreshed }

        // rows().indexOf finds the first Sports row, the sticky header. Tapping it moves the pager
        // to the Sports tab at index 2.
        tapRow("Sports")
        waitFor("the sports page") { home.findViewById<ViewPager2>(R.id.mainSectionCollectionViewPager).currentItem == 2 }

        // The settings action is triggered through the toolbar's menu rather than a click on a
        // view.
        val settings = started { home.findViewById<androidx.appcompat.widget.Toolbar>(R.id.homeToolbar).menu.performIdentifierAction(R.id.homeSettings, 0) }
        assertEquals(SettingsActivity::class.java.name, settings.component!!.className)
    }

    @Test
    fun aStoryLinkOpensThatStoryAloneOnce() {
        var story: Intent? = null
        // Reset, so the /content/202 count at the end starts from zero.
        StandInServer.reset()
        launchHome("https://www.newsroom.example/news/article202.html")
        // The story opens straight from the launch intent's URL, and nextStartedActivity is polled
        // until it appears.
        waitFor("the story screen") { story = shadowOf(home).nextStartedActivity; story != null }
        assertEquals(StoryDetailActivity::class.java.name, story!!.component!!.className)
        assertTrue(story!!.getBooleanExtra("is_single_story", false))
        // The fetched config, which follows the cached one, opens no second story.
        waitFor("the config fetched") { StandInServer.received().any { it.contains(Routes.CONFIG) } }
        // One further second of real time, with the looper idled, gives any second start time to
        // happen before the check that none did.
        val end = System.currentTimeMillis() + 1_000
        waitFor("a second") { System.currentTimeMillis() > end }
        assertEquals(null, shadowOf(home).nextStartedActivity)
        // The story was fetched exactly once.
        assertEquals(1, StandInServer.received().count { it.contains("/content/202") })
    }

    @Test
    fun moreOptionsOpenTheirLinksAndTheEEditionReader() {
        launchHome()
        showSection("More")
        // The More section lists three options from the config, in this order.
        waitFor("the options") { titles() == listOf("eEdition", "Contact us", "Frequently asked questions") }
        val link = started { tapRow("Contact us") }
        assertEquals(WebViewActivity::class.java.name, link.component!!.className)
        assertTrue(link.getStringExtra(WebViewActivity.EXTRA_URL)!!.startsWith("https://www.newsroom.example/contact"))
        // The captured intent is launched in its own activity to check that the browser reaches
        // RESUMED, titles its toolbar with the option and loads the same URL.
        val browser = Robolectric.buildActivity(WebViewActivity::class.java, link).setup().get()
        assertEquals(Lifecycle.State.RESUMED, browser.lifecycle.currentState)
        assertEquals("Contact us", browser.findViewById<androidx.appcompat.widget.Toolbar>(ResourceIds.webViewToolbar).title)
        assertEquals(link.getStringExtra(WebViewActivity.EXTRA_URL), shadowOf(browser.findViewById<WebView>(R.id.webview)).lastLoadedUrl)

        // Signed out, the e-edition asks for sign-in first, and opens once signed in.
        val signInScreen = started { tapRow("eEdition") }
        // While signed out, the tap starts SignInActivity instead of the reader.
        assertEquals(SignInActivity::class.java.name, signInScreen.component!!.className)
        signIn(entitled = true)
        // Delivering RESULT_OK for the sign-in request is what moves the screen on to the reader.
        val reader = started { shadowOf(home).receiveResult(signInScreen, android.app.Activity.RESULT_OK, null) }
        assertEquals(WebViewActivity::class.java.name, reader.component!!.className)
        assertTrue(reader.getStringExtra(WebViewActivity.EXTRA_URL)!!.startsWith("https://eedition.newsroom.example/reader?issue=latest&token=ey"))

        // The token is kept, and the next opening reuses it.
        val again = started { tapRow("eEdition") }
        // The URLs are compared only up to &adobe_mc, so that part and anything after it may
        // differ between openings, while the token before it must match.
        assertEquals(reader.getStringExtra(WebViewActivity.EXTRA_URL)!!.substringBefore("&adobe_mc"),
            again.getStringExtra(WebViewActivity.EXTRA_URL)!!.substringBefore("&adobe_mc"))
        // No loading indicator is left showing once the kept token has been reused.
        assertEquals(View.GONE, home.findViewById<View>(R.id.loading_indicator).visibility)
    }

    @Test
    fun withoutEEditionAccessTheDialogsContactButtonOpensCustomerService() {
        // Signed in without entitlement before the screen launches.
        signIn(entitled = false)
        launchHome()
        home.findViewById<androidx.appcompat.widget.Toolbar>(R.id.homeToolbar).menu.performIdentifierAction(R.id.homeEEdition, 0)
        val dialog = latestDialog()
        assertEquals(app.getString(R.string.edition_invalid_entitlement_dialog_title), dialog.findViewById<TextView>(R.id.dialogTitle)!!.text)
        val help = started { dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
        // Only the part before the query string is compared.
        assertEquals("https://www.newsroom.example/help", help.getStringExtra(WebViewActivity.EXTRA_URL)!!.substringBefore('?'))
    }

    // The home bindings: each layout variant binds the view model and shows its dialog.
    private fun bindingShowsTheDialog(bindingClass: Class<out ActivityHomeBinding>) {
        launchHome()
        // The binding is found from the first child of the content view, and its concrete class
        // shows which layout variant was inflated.
        val binding = DataBindingUtil.getBinding<ActivityHomeBinding>(home.findViewById<ViewGroup>(android.R.id.content).getChildAt(0))!!
        assertEquals(bindingClass, binding.javaClass)
        // Handing the view model a JWT error is expected to show the authentication-failed dialog
        // with a customer-support button.
        home.getViewModel<HomeViewModel>().handleError(MppException.ErrorGeneratingJWTException())
        val dialog = latestDialog()
        assertEquals(app.getString(R.string.edition_auth_failed_dialog_msg), dialog.findViewById<TextView>(android.R.id.message)!!.text)
        assertEquals(app.getString(R.string.edition_auth_failed_dialog_contact_customer_support),
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).text)
        // The negative button dismisses the dialog.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitFor("the dialog closed") { !dialog.isShowing }
    }

    @Test
    fun phoneLayoutBindsTheViewModel() = bindingShowsTheDialog(ActivityHomeBindingImpl::class.java)

    @Test
    @Config(qualifiers = "sw600dp")
    fun tabletLayoutBindsTheViewModelAndShowsStoriesBesideTheList() {
        // With sw600dp the HomeFragmentBinding variant is inflated, and a story tap then places
        // the story pager in the side container.
        bindingShowsTheDialog(HomeFragmentBindingImpl::class.java)
        waitFor("the home stories") { titles().contains("Riverton runners win relay final") }
        tapRow("Riverton runners win relay final")
        waitFor("the story beside the list") {
            home.supportFragmentManager.findFragmentById(R.id.storyDetailFragmentContainer) is StoryDetailViewPagerFragment
        }
    }

    /**
     * With sw600dp-land the HomeContentBinding variant is expected.
     */
    @Test
    @Config(qualifiers = "sw600dp-land")
    fun tabletLandscapeLayoutBindsTheViewModel() = bindingShowsTheDialog(HomeContentBindingImpl::class.java)
}

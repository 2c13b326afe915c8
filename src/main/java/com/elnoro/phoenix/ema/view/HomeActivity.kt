/*
 * Hosts the home screen and turns the view model's HomeEvent stream into screen changes. A
 * CreateView builds the section pager and tabs, and later events move between pages, open stories,
 * URLs, settings or sign-in, and refresh timestamps. Page swipes and tab taps flow back to
 * HomeViewModel, which keeps the current section name that the menu and the error banner read.
 * Section pages talk to the activity through the listener interfaces it implements. The page on
 * screen is tracked in the companion's currentFragment, which a fragment lifecycle callback sets.
 * Intent extras wait in pendingExtras until the pager exists, because handling them may select a
 * section.
 */
package com.elnoro.phoenix.ema.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.viewpager2.widget.ViewPager2
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.binding.ActivityHomeBinding
import com.elnoro.phoenix.ema.domain.DataSource
import com.elnoro.phoenix.ema.domain.HomeSection
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.Section
import com.elnoro.phoenix.ema.exception.GenericException
import com.elnoro.phoenix.ema.services.omniture.OmnitureService.AppNav
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.getPushIdentifiers
import com.elnoro.phoenix.ema.util.common.isActivityTablet
import com.elnoro.phoenix.ema.util.inappbrowser.CustomTabsLauncher
import com.elnoro.phoenix.ema.view.adapter.SectionsPagerAdapter
import com.elnoro.phoenix.ema.view.adhesionads.AdhesionAdsFragment
import com.elnoro.phoenix.ema.view.fragment.BaseSectionFragment
import com.elnoro.phoenix.ema.view.fragment.MoreOptionsSectionFragment
import com.elnoro.phoenix.ema.view.fragment.SectionFragment
import com.elnoro.phoenix.ema.view.fragment.StoryDetailFragment
import com.elnoro.phoenix.ema.view.fragment.StoryDetailViewPagerFragment
import com.elnoro.phoenix.ema.view.launch.LaunchActivity
import com.elnoro.phoenix.ema.view.noconnection.NoConnectionFragment
import com.elnoro.phoenix.ema.view.settings.SettingsActivity
import com.elnoro.phoenix.ema.view.signin.SignInActivity
import com.elnoro.phoenix.ema.viewmodel.home.CreateView
import com.elnoro.phoenix.ema.viewmodel.home.HomeEvent
import com.elnoro.phoenix.ema.viewmodel.home.HomeViewModel
import com.elnoro.phoenix.ema.viewmodel.home.MoveToSection
import com.elnoro.phoenix.ema.viewmodel.home.NoSectionsEvent
import com.elnoro.phoenix.ema.viewmodel.home.OpenDeeplinkNews
import com.elnoro.phoenix.ema.viewmodel.home.OpenSettings
import com.elnoro.phoenix.ema.viewmodel.home.OpenShare
import com.elnoro.phoenix.ema.viewmodel.home.OpenSignInEvent
import com.elnoro.phoenix.ema.viewmodel.home.OpenUrlInApp
import com.elnoro.phoenix.ema.viewmodel.home.ShowLoader
import com.elnoro.phoenix.ema.viewmodel.home.ShowLoadingEvent
import com.elnoro.phoenix.ema.viewmodel.home.TimeTickEvent
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.miamiherald.droid.dolphinsfball.R
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The home screen: one tab and pager page per configured section, the home section first with
 * its list of sections, the no-connection banner and the adhesion ad below. Stories open in the
 * story screen on phones and beside the list on tablets.
 */
class HomeActivity : AppCompatActivity(),
    SectionFragment.SectionFragmentListener,
    NoConnectionFragment.RetryListener,
    MoreOptionsSectionFragment.MoreOptionSectionFragmentListener,
    StoryDetailFragment.StoryDetailFragmentActions,
    StoryDetailViewPagerFragment.StoryDetailViewPagerFragmentActions,
    Toolbar.OnMenuItemClickListener {

    companion object {
        /**
         * Tags the sign-in screen started for OpenSignInEvent, so onActivityResult can tell its
         * result apart from others.
         */
        const val SIGN_IN_REQUEST_CODE = 1000

        /**
         * The section page on screen (the one resumed by the pager); null before the first page
         * shows.
         */
        var currentFragment: Fragment? = null
            /**
             * Only the fragment callback in onCreate writes it. Because it lives in the companion,
             * it outlives any one HomeActivity and is shared by all of them.
             */
            private set

        /**
         * Returns the same value as currentFragment, for callers that want a function.
         */
        fun sectionFragment(): Fragment? = currentFragment

        /**
         * Opens the home screen from another activity. With singleTopClearTop, the standard intent
         * flags bring an existing HomeActivity in the task forward and close the activities above
         * it. That instance then receives the intent in onNewIntent instead of being created
         * again.
         */
        fun start(activity: Activity, withAnimation: Boolean, fromOnboarding: Boolean, singleTopClearTop: Boolean) {
            val intent = Intent(activity, HomeActivity::class.java)
            if (singleTopClearTop) {
                intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
            activity.startActivity(intent)
            if (withAnimation) {
                // The transition must be set right after startActivity to apply to it: the new
                // screen slides up while the caller stays still.
                activity.overridePendingTransition(R.anim.slide_up, R.anim.no_change)
            }
        }
    }

    /**
     * Supplied by Koin as an activity-scoped ViewModel, so it survives configuration changes while
     * the activity is recreated.
     */
    private val homeViewModel: HomeViewModel by viewModel()
    /**
     * Null until the first CreateView; onBackPressed and moveToSection treat null as having no
     * known position.
     */
    private var sectionsPagerAdapter: SectionsPagerAdapter? = null
    /**
     * Empty until CreateView supplies it; createSections hides the e-edition menu item while the
     * value is blank.
     */
    private var eEditionUrl = ""
    // The extras are handled once the pager exists, and only for a fresh start or a new intent.
    private var pendingExtras: Bundle? = null
    /**
     * Set by section pages before a story opens, and sent as an extra with the phone story
     * screen's intent.
     */
    private var openFromDeeplink = false
    // Cleared while a section refreshes, so its partial lists don't reach the story pager.
    private var storyUpdatesEnabled = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding: ActivityHomeBinding = DataBindingUtil.setContentView(this, R.layout.activity_home)
        // Giving the binding a lifecycle owner lets the layout's LiveData expressions update while
        // the activity is active.
        binding.lifecycleOwner = this
        binding.setViewModel(homeViewModel)
        findViewById<Toolbar>(R.id.homeToolbar).apply {
            // Clicks on these items are routed to onMenuItemClick.
            inflateMenu(R.menu.home_menu)
            setOnMenuItemClickListener(this@HomeActivity)
        }
        // With recursive set to false, only fragments of this activity's own manager are reported,
        // not fragments nested inside them.
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentResumed(fm: FragmentManager, f: Fragment) {
                // The pager resumes only the page on screen.
                if (f is BaseSectionFragment) currentFragment = f
            }
        }, false)
        // A recreated activity leaves pendingExtras null and tracks nothing, so a restore neither
        // replays the extras nor counts the notification opening twice.
        if (savedInstanceState == null) {
            // A launch without extras still gets an empty Bundle, so createSections calls
            // handleIntentExtras exactly once on every fresh start.
            pendingExtras = intent.extras ?: Bundle()
            homeViewModel.trackNotificationOpening(getPushIdentifiers(intent))
        }
        homeViewModel.viewState.observe(this, Observer { onHomeEvent(it) })
        homeViewModel.onLaunch()
    }

    /**
     * Extras of a later intent go to the view model at once rather than through pendingExtras. A
     * null intent becomes an empty Intent for the push identifiers, while handleIntentExtras
     * receives null extras.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        homeViewModel.trackNotificationOpening(getPushIdentifiers(intent ?: Intent()))
        homeViewModel.handleIntentExtras(intent?.extras)
    }

    override fun onStart() {
        super.onStart()
        // Bound while the screen is started and unbound in onStop, so the two calls always pair
        // up.
        CustomTabsLauncher.bind(this)
    }

    override fun onStop() {
        CustomTabsLauncher.unbind(this)
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        homeViewModel.onResume()
    }

    override fun onPause() {
        // The view model is told before super.onPause, the reverse of the order in onResume, so
        // its work sits inside the activity's resumed span.
        homeViewModel.onPause()
        super.onPause()
    }

    override fun onBackPressed() {
        // Back first returns to the default section, then leaves.
        val pager = findViewById<ViewPager2>(R.id.mainSectionCollectionViewPager)
        // The result is -1 when the pager isn't built yet or the default section name isn't among
        // the pages; back then behaves normally.
        val defaultPosition = sectionsPagerAdapter?.getPositionAtSectionName(PhoenixApplication.currentSectionId) ?: -1
        if (defaultPosition >= 0 && pager.currentItem != defaultPosition) {
            homeViewModel.openDefaultSection()
        } else {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Signing in for the e-edition opens it once the user is back.
        if (requestCode == SIGN_IN_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            homeViewModel.openEEdition()
        }
    }

    /**
     * Returns false for items it doesn't handle, so the toolbar can pass them on. The e-edition
     * call also gets the current section name and that name's page level.
     */
    override fun onMenuItemClick(item: android.view.MenuItem): Boolean {
        when (item.itemId) {
            R.id.homeSettings -> homeViewModel.openSettings()
            R.id.homeEEdition -> homeViewModel.openEEditionUrl(eEditionUrl, homeViewModel.currentSectionName,
                AndroidCommons.getPageLevel(homeViewModel.currentSectionName))
            else -> return false
        }
        return true
    }

    private fun onHomeEvent(event: HomeEvent) {
        // CreateView has to arrive before the navigation events that read sectionsPagerAdapter;
        // moveToSection ignores a section name until then.
        when (event) {
            is CreateView -> createSections(event)
            is MoveToSection -> moveToSection(event.sectionName)
            is OpenDeeplinkNews -> showStory(listOf(event.news), event.news.sectionName, 0, true)
            is OpenShare -> startActivity(event.intent)
            is OpenUrlInApp -> {
                // The loader that the view model may have shown is hidden before the custom tab
                // takes over.
                showLoader(false)
                CustomTabsLauncher.launchUrl(event.url, this)
            }
            is ShowLoader -> showLoader(event.show)
            // Events that carry no data are matched by equality rather than by type.
            ShowLoadingEvent -> showLoader(true)
            OpenSettings -> startActivity(SettingsActivity.createIntent(this))
            OpenSignInEvent -> {
                showLoader(false)
                startActivityForResult(SignInActivity.createIntent(this, false), SIGN_IN_REQUEST_CODE)
            }
            // Only a BaseSectionFragment page refreshes its timestamps; when no such page is on
            // screen, the tick is dropped.
            TimeTickEvent -> (currentFragment as? BaseSectionFragment)?.updateTimestamps()
            NoSectionsEvent -> {
                // Without sections there is nothing to show: the app starts over from the launch
                // screen, which loads them.
                startActivity(Intent(this, LaunchActivity::class.java))
                // finish removes this screen, so going back from the launch screen does not return
                // to an empty home.
                finish()
            }
        }
    }

    /**
     * Builds the pager for one section list. For example, sections [Top, Home, Sports] give the
     * adapter a home index of 1, and indexOfFirst yields -1 when no HomeSection is present. Every
     * page selection first stores the section name in the view model, then tracking and the ad
     * fragment follow.
     */
    private fun createSections(createView: CreateView) {
        val sections = createView.sectionList
        val pager = findViewById<ViewPager2>(R.id.mainSectionCollectionViewPager)
        val tabs = findViewById<TabLayout>(R.id.sectionListTabs)
        sectionsPagerAdapter = SectionsPagerAdapter(this, sections, sections.indexOfFirst { it is HomeSection })
        pager.adapter = sectionsPagerAdapter
        // Tab titles come from the same list by position; a section without a name gets a null
        // title.
        TabLayoutMediator(tabs, pager) { tab, position -> tab.text = sections[position].name }.attach()
        // A tab tap and a swipe each report through both listeners; the view model tracks the
        // pair once.
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // A null section name is tracked as an empty one.
            override fun onTabSelected(tab: TabLayout.Tab) = homeViewModel.onSectionNavigated(sections[tab.position].name.orEmpty())
            override fun onTabUnselected(tab: TabLayout.Tab) = Unit
            override fun onTabReselected(tab: TabLayout.Tab) = Unit
        })
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                val name = sections[position].name.orEmpty()
                // The name is stored before tracking and the ad update; the menu and
                // showErrorDisplay read it later.
                homeViewModel.currentSectionName = name
                homeViewModel.onSectionSwiped(name)
                adhesionAdsFragment()?.setCurrentSection(name)
            }
        })
        // Jumps to the default page without animation. The page callback is registered first, so
        // the default page's selection reaches it like any other.
        pager.setCurrentItem(createView.defaultPosition, false)
        eEditionUrl = createView.eEdition
        // The item shows only when the config gives a non-blank URL; an empty or whitespace-only
        // value hides it.
        findViewById<Toolbar>(R.id.homeToolbar).menu.findItem(R.id.homeEEdition).isVisible = eEditionUrl.isNotBlank()
        pendingExtras?.let {
            // Cleared before handling, so a later CreateView does not apply the same extras again.
            pendingExtras = null
            homeViewModel.handleIntentExtras(it)
        }
    }

    private fun moveToSection(sectionName: String) {
        // Returns quietly before the first CreateView. An unknown name gives -1 and leaves the
        // current page unchanged.
        val position = sectionsPagerAdapter?.getPositionAtSectionName(sectionName) ?: return
        if (position >= 0) {
            findViewById<ViewPager2>(R.id.mainSectionCollectionViewPager).currentItem = position
        }
    }

    private fun showLoader(show: Boolean) {
        // GONE rather than INVISIBLE, so the hidden indicator takes no layout space.
        findViewById<View>(R.id.loading_indicator).visibility = if (show) View.VISIBLE else View.GONE
    }

    /**
     * Tablets show the story pager beside the sections; phones open the story screen, started from
     * the section page so that it gets the story index back.
     */
    private fun showStory(newsList: List<Any>, sectionTitle: String, position: Int, isSingleStory: Boolean) {
        if (isActivityTablet(this)) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.storyDetailFragmentContainer,
                    StoryDetailViewPagerFragment.getInstance(sectionTitle, newsList, position, true, isSingleStory))
                .commit()
        } else {
            // The list is handed over through a static setter on StoryDetailActivity instead of
            // the intent; only the index and the flags travel as extras.
            StoryDetailActivity.setNewsList(newsList)
            val intent = Intent(this, StoryDetailActivity::class.java)
                .putExtra("news_index_key", position)
                .putExtra("section_title_key", sectionTitle)
                .putExtra("is_single_story", isSingleStory)
                .putExtra("open_from_deeplink_key", openFromDeeplink)
            // currentFragment lives in the companion and may belong to an earlier HomeActivity. It
            // starts the story screen only while it is attached to this activity; otherwise the
            // activity starts the screen and receives the result itself.
            currentFragment?.takeIf { it.isAdded && it.activity === this }?.startActivityForResult(intent, SectionFragment.REQUEST_CODE)
                ?: startActivityForResult(intent, SectionFragment.REQUEST_CODE)
        }
    }

    /**
     * Each of these lookups returns null when the container is empty or holds another fragment
     * type, and every caller then does nothing.
     */
    private fun noConnectionFragment() =
        supportFragmentManager.findFragmentById(R.id.noConnectionFragment) as? NoConnectionFragment

    private fun adhesionAdsFragment() =
        supportFragmentManager.findFragmentById(R.id.homeAdhesionAdsFragment) as? AdhesionAdsFragment

    private fun storyPagerFragment() =
        supportFragmentManager.findFragmentById(R.id.storyDetailFragmentContainer) as? StoryDetailViewPagerFragment

    /**
     * Lets section fragments report a section view through the activity's view model.
     */
    fun trackSectionSelected(sectionName: String, appNav: AppNav) {
        homeViewModel.trackSectionView(sectionName, appNav)
    }

    // SectionFragment.SectionFragmentListener

    override fun onItemClick(storyNavigation: Boolean, openFromDeepLink: Boolean) {
        // Only the deeplink flag is kept; showStory reads it when it builds the story screen's
        // intent.
        openFromDeeplink = openFromDeepLink
    }

    /**
     * Handled exactly like a swipe in the story pager: the current SectionFragment is told the
     * position.
     */
    override fun onStorySelected(position: Int) = swipeToSelectStory(position)

    override fun loadSectionComplete(section: Section, viewItems: List<Any>, itemSelected: Int) {
        // While a refresh has disabled updates, loaded lists are dropped rather than queued for
        // later.
        if (storyUpdatesEnabled) updateStoryDetailViewPagerItems(section.name.orEmpty(), viewItems)
    }

    override fun showErrorDisplay(exception: GenericException, currentSectionName: String) {
        // Passes the failing section together with the section on screen, taken from the view
        // model. Nothing happens when the banner fragment is absent.
        noConnectionFragment()?.onError(exception, currentSectionName, homeViewModel.currentSectionName)
    }

    override fun onLoadSectionSuccess() {
        // The banner follows the connection (NoConnectionFragment), not the list: cached stories
        // load while it stays up.
    }

    override fun openFromDeeplink(fromDeeplink: Boolean) {
        openFromDeeplink = fromDeeplink
    }

    override fun updateStoryDetailViewPagerItems(sectionName: String, newsList: List<Any>) {
        // Only a story pager that shows this same section, matched by its title, takes the list. A
        // pager for another section, or no pager at all, leaves the call without effect.
        storyPagerFragment()?.takeIf { it.title == sectionName }?.updateNewsList(newsList)
    }

    override fun updateCurrentStoryDetailViewPagerItem(sectionName: String, listPosition: Int, newsList: List<Any>) {
        // The list is replaced before the position is set, so listPosition indexes the new list.
        updateStoryDetailViewPagerItems(sectionName, newsList)
        storyPagerFragment()?.takeIf { it.title == sectionName }?.updateCurrentItem(listPosition)
    }

    override fun setUpAds(currentSectionName: String) {
        adhesionAdsFragment()?.setCurrentSection(currentSectionName)
    }

    override fun tapSectionHeader(sectionName: String) {
        // A tap on a section header counts as navigation and opens more stories of that section.
        homeViewModel.openMoreStories(sectionName, AppNav.NAVIGATION)
    }

    override fun handleSectionById(dataSource: DataSource?, isErrorDisplaying: Boolean) {
        // Fresh content from the network clears an error shown earlier.
        if (isErrorDisplaying && dataSource == DataSource.NETWORK) noConnectionFragment()?.hide()
    }

    override fun disableFlags() {
        // disableFlags and enableFlags bracket a section refresh, and loadSectionComplete checks
        // the flag they set.
        storyUpdatesEnabled = false
    }

    override fun enableFlags() {
        storyUpdatesEnabled = true
    }

    override fun showSelectedStory(newsWithAdsList: List<Any>, news: News, sectionName: String, position: Int) {
        // Tracking uses the story's own section as the content source, while the screen is titled
        // with the list's section; the two can differ.
        homeViewModel.openStory(news, contentSource = news.sectionName)
        showStory(newsWithAdsList, sectionName, position, false)
    }

    // NoConnectionFragment.RetryListener

    override fun onRetryButtonClick() {
        (currentFragment as? BaseSectionFragment)?.reloadSections()
    }

    // MoreOptionsSectionFragment.MoreOptionSectionFragmentListener

    override fun showAds(sectionName: String) = setUpAds(sectionName)

    // StoryDetailFragment.StoryDetailFragmentActions (tablets)

    override fun resizeStoryDetailFragment(storyDetailFragment: StoryDetailFragment?) {
        // The sections give way to the story, and come back on the next call.
        findViewById<View>(R.id.menuGroup)?.let {
            // Flips between VISIBLE and GONE. A group that is INVISIBLE is not VISIBLE, so it
            // becomes VISIBLE.
            it.visibility = if (it.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        }
    }

    override fun onFullScreenRotation(isLandscapeVideo: Boolean) {
        // A landscape full-screen video hides the section group; any other rotation shows it
        // again, whatever the toggle above left.
        findViewById<View>(R.id.menuGroup)?.visibility = if (isLandscapeVideo) View.GONE else View.VISIBLE
    }

    // StoryDetailViewPagerFragment.StoryDetailViewPagerFragmentActions (tablets)

    override fun swipeToSelectStory(storyPosition: Int) {
        (currentFragment as? SectionFragment)?.storySelectedFromSwipe(storyPosition)
    }
}

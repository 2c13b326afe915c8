/*
 * Shows stories in a pager fragment with an adhesion ad strip below it. Stories come from one of
 * two sources. With a story id extra, the activity view model fetches the story and its NewsData
 * event feeds setContent. Without one, it uses the static list set through setNewsList before
 * launch. The activity view model's AdEvent stream delivers story data, ads, access and close
 * events, and the shared view model's PanelEvent stream drives paywall and ad visibility. Showing
 * the ad strip waits until LoadingState has arrived; requests made before that are kept in
 * adShowPending.
 */
package com.elnoro.phoenix.ema.view

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.AnalyticsUtils
import com.elnoro.phoenix.ema.util.common.fadeView
import com.elnoro.phoenix.ema.util.common.getEmptyString
import com.elnoro.phoenix.ema.util.common.getLogTag
import com.elnoro.phoenix.ema.util.common.isActivityTablet
import com.elnoro.phoenix.ema.util.common.logActivityError
import com.elnoro.phoenix.ema.util.ui.AdsUtils
import com.elnoro.phoenix.ema.view.fragment.StoryDetailFragment
import com.elnoro.phoenix.ema.view.fragment.StoryDetailViewPagerFragment
import com.elnoro.phoenix.ema.view.launch.LaunchActivity
import com.elnoro.phoenix.ema.viewmodel.storyDetail.AdEvent
import com.elnoro.phoenix.ema.viewmodel.storyDetail.ClosedState
import com.elnoro.phoenix.ema.viewmodel.storyDetail.CreateAccountState
import com.elnoro.phoenix.ema.viewmodel.storyDetail.LoadingState
import com.elnoro.phoenix.ema.viewmodel.storyDetail.NewsData
import com.elnoro.phoenix.ema.viewmodel.storyDetail.NoAccessState
import com.elnoro.phoenix.ema.viewmodel.storyDetail.PanelEvent
import com.elnoro.phoenix.ema.viewmodel.storyDetail.RemoveStopPanel
import com.elnoro.phoenix.ema.viewmodel.storyDetail.SetAds
import com.elnoro.phoenix.ema.viewmodel.storyDetail.ShouldShowStopPaywall
import com.elnoro.phoenix.ema.viewmodel.storyDetail.SharedStoryDetailViewModel
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StoryDetailActivityViewModel
import com.miamiherald.droid.dolphinsfball.R

import kotlinx.android.synthetic.main.activity_story_detail.*

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Acts as the callback target for both story fragments, and any click it receives is treated as a
 * back press.
 */
class StoryDetailActivity : AppCompatActivity(),
                            StoryDetailFragment.StoryDetailFragmentActions,
                            StoryDetailViewPagerFragment.StoryDetailViewPagerFragmentActions,
                            View.OnClickListener {

    /**
     * Index of the visible story: read from the intent in setContent, updated on swipe and
     * returned to the caller on back.
     */
    private var newsIndex: Int = 0
    /**
     * Created only when loaded ads are enabled on a phone, so the lifecycle calls below are
     * null-safe no-ops otherwise.
     */
    private var adView: PublisherAdView? = null

    /**
     * Set when a show request arrives before markResumed; cleared by markResumed and
     * hideAdhesionAds.
     */
    private var adShowPending: Boolean = false
    /**
     * Despite the name, only markResumed sets this, on a LoadingState event, not onResume.
     */
    private var isResumed: Boolean = false

    private val storyDetailActivityViewModel: StoryDetailActivityViewModel by viewModel()
    private val sharedStoryDetailViewModel: SharedStoryDetailViewModel by viewModel()

    /**
     * Read once from the intent on first access; missing extras default to false.
     */
    private val isSingleStory: Boolean by lazy { intent.getBooleanExtra("is_single_story", false) }
    private val isOpenedFromSeriesList: Boolean by lazy { intent.getBooleanExtra("is_opened_from_series_list", false) }

    /**
     * Filled by setContent and used for ad requests, the interstitial and the pager fragment tag.
     */
    private var sectionTitle: String = String.getEmptyString()

    companion object {

        var currentSectionTitle: String? = null
            private set
        var storyTitle: String? = null
            private set
        var params: String? = null
            private set
        var currentNewsId: String? = null
            private set
        var storyPubDate: String? = null
            private set

        // Static, so the list outlives this activity; showNewsStory overwrites it with a one-item
        // list that later instances will also see.
        private var newsList: List<Any> = listOf()

        // Must be called before launching without a story id, otherwise onCreate finishes
        // immediately with result 3.
        fun setNewsList(list: List<Any>) {
            newsList = list
        }
    }

    override fun onClick(v: View?) {
        // Routes through onBackPressed so the current index is still returned to the caller.
        onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_story_detail)

        // A single story on a tablet never shows the ad strip, so it is hidden before any event
        // arrives.
        if (isActivityTablet(this)) {
            if (isSingleStory) {
                hideAdhesionAds()
            }
        }

        // When offline nothing is loaded here, but the observers and the connectivity event below
        // still run.
        if (AndroidCommons.isNetworkConnected()) {

            // With a story id the list is ignored and the story is fetched; setContent then runs
            // from the NewsData event.
            if (intent.getStringExtra("load_news_id_key") != null) {

                showLoadingIndicator()
                // With an id the section title extra is required; the non-null assertion throws if
                // it is absent.
                storyDetailActivityViewModel.loadStory(intent.getStringExtra("load_news_id_key")!!,
                                                      intent.getStringExtra("section_title_key")!!,
                                                      isOpenedFromSeriesList)

            } else {
                if (newsList.isEmpty()) {
                    // Result code 3 tells the caller there was nothing to show.
                    setResult(3)
                    finish()
                } else {
                    setContent()
                }
            }
        }

        // LiveData hands an observer the latest value once it is active, so events posted by
        // loadStory before this line are not lost.
        storyDetailActivityViewModel.events.observe(this, Observer { state ->
            handleStoryState(state)
        })
        sharedStoryDetailViewModel.viewStates.observe(this, Observer { event ->
            handleStoryEvent(event)
        })

        storyDetailActivityViewModel.apply {
            emitConnectivityEvent()
        }
    }

    override fun onDestroy() {
        adView?.destroy()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only request code 200 is handled: the returned intent's component names the chosen app,
        // which is tracked and then started.
        if (requestCode == 200) {
            val component = data?.component

            if (component != null && !TextUtils.isEmpty(component.flattenToShortString())) {
                val appName = component.packageName

                val currentSectionTitle = data?.extras?.getString("currentSectionTitle") ?: ""
                val storyTitle = data?.extras?.getString("storyTitle") ?: ""
                // The params extra must be present as a HashMap; the cast throws if it is missing.
                val params = data?.extras?.getSerializable("params") as HashMap<String, String>
                // For example, a title equal to homeSectionName is tracked at Home level, and any
                // other title at Section level.
                val level = if (currentSectionTitle == PhoenixApplication.homeSectionName) OmnitureService.PageLevel.Home else OmnitureService.PageLevel.Section
                storyDetailActivityViewModel.trackAppShare(
                    AnalyticsUtils.normalizeSectionName(currentSectionTitle),
                    storyTitle,
                    level,
                    appName,
                    params)
                // The chosen app is only started after the share has been tracked.
                data?.let { startActivity(it) }
            }
        }
    }

    /**
     * Runs on both load paths: directly from onCreate with a preset list, or from showNewsStory
     * after a fetch.
     */
    private fun setContent() {
        hideLoadingIndicator()

        sectionTitle = intent.getStringExtra("section_title_key") ?: ""
        newsIndex = intent.getIntExtra("news_index_key", 0)
        intent.getBooleanExtra("open_from_deeplink_key", false)

        // Always passes the static list, which showNewsStory may have just replaced.
        showStoryPager(sectionTitle, newsList, newsIndex, isSingleStory)
        // The ads arrive later as a SetAds event, handled by loadAds.
        storyDetailActivityViewModel.loadAds()
    }

    override fun resizeStoryDetailFragment(storyDetailFragment: StoryDetailFragment?) {
    }

    /**
     * Forwards ad outcomes to the shared view model: failure calls showLoginPrompt, load calls
     * showLoading and open calls engageAdViewed.
     */
    private val adListener = object : AdListener() {
        override fun onAdFailedToLoad(i: Int) {
            sharedStoryDetailViewModel.showLoginPrompt()
        }

        override fun onAdLoaded() {
            sharedStoryDetailViewModel.showLoading()
        }

        override fun onAdOpened() {
            sharedStoryDetailViewModel.engageAdViewed()
        }
    }

    override fun onPause() {
        // The ad is paused before super and resumed after super, and the time ticks stop and start
        // with the same pair.
        adView?.pause()
        super.onPause()
        storyDetailActivityViewModel.stopTimeTicks()
    }

    override fun onResume() {
        super.onResume()
        adView?.resume()
        storyDetailActivityViewModel.startTimeTicks()
    }

    /**
     * Any show request that arrived early is applied now and then cleared.
     */
    private fun markResumed() {
        isResumed = true
        if (adShowPending) {
            showAdhesionAds()
            adShowPending = false
        }
    }

    override fun onBackPressed() {
        // A single story returns no index; in a list, swiping to position 4 returns news_index_key
        // 4 with RESULT_OK.
        if (!isSingleStory) {
            val data = Intent()
            data.putExtra("news_index_key", newsIndex)
            setResult(Activity.RESULT_OK, data)
        }
        super.onBackPressed()
    }

    override fun onFullScreenRotation(isLandscapeVideo: Boolean) {
        storyDetailActivityToolbar.visibility = if (isLandscapeVideo) View.GONE else View.VISIBLE
        // Restores the ad strip on leaving landscape video whatever the pending or hidden state
        // was.
        storyAdhesionAdsContainer.visibility = if (!isLandscapeVideo) View.VISIBLE else View.GONE
    }

    override fun swipeToSelectStory(position: Int) {
        // Keeps the index in step with the pager so back returns the right story, then requests an
        // interstitial for the section.
        newsIndex = position
        updateSection()
    }

    private fun updateSection() {
        sharedStoryDetailViewModel.loadInterstitialAd(sectionTitle)
    }

    private fun loadAds(ads: Ads?) {
        // Tablets skip both the ad view and the shared view model's adhesion setup.
        if (!isActivityTablet(this)) {
            LogEntriesService.instance.consoleLogger.invoke("StoryDetailActivity", "Loading ads")
            showAdView(ads)
            sharedStoryDetailViewModel.showAdhesionAd(ads, sectionTitle)
        }
    }

    private fun showStoryPager(sectionTitle: String,
                               storyList: List<Any>,
                               index: Int,
                               singlePageStory: Boolean) {
        val fragmentManager = supportFragmentManager
        val fragment = StoryDetailViewPagerFragment.getInstance(sectionTitle, storyList, index, true, singlePageStory)

        val transaction = fragmentManager.beginTransaction()
        // Replace, not add, so a second setContent swaps the pager instead of stacking another
        // one.
        transaction.replace(R.id.storyDetailFragmentContainer, fragment, sectionTitle)
        transaction.commit()
    }

    private fun showAdView(ads: Ads?) {
        // A null ads value or a disabled flag creates no view at all.
        if (ads?.enabled == true) {
            adView = AdsUtils.adhesionAdFactory.invoke(this, ads, isActivityTablet(this))
            // The listener must be set before loadAd so the load result reaches the shared view
            // model.
            adView?.adListener = adListener

            val adRequestBuilder: PublisherAdRequest.Builder = AdsUtils.createAdRequestBuilder(sectionTitle, "story")
            val adRequest: PublisherAdRequest = adRequestBuilder.build()
            adView?.loadAd(adRequest)

            storyAdhesionAdsContainer.addView(adView)
        }
    }

    private fun showLoadingIndicator() {
        loading_indicator.visibility = View.VISIBLE
    }

    private fun hideLoadingIndicator() {
        // Fades the indicator out over 250 instead of hiding it at once.
        loading_indicator.fadeView(250)
    }

    private fun reloadSharedStory() {
        // Lack of access to the story is answered with a sign-in prompt from the shared view
        // model.
        sharedStoryDetailViewModel.showSignIn()
    }

    private fun handleStoryState(state: AdEvent?) {
        when (state) {
            NoAccessState -> reloadSharedStory()
            is NewsData -> showNewsStory(state.news)
            is SetAds -> loadAds(state.ads)
            is ClosedState -> navigateToLaunch()
            null -> logActivityError(this, getLogTag(), "data should not be null")
        }
    }

    private fun showNewsStory(news: News) {
        // Replaces the static list with the fetched story, so setContent shows it alone, at index
        // 0 unless the intent gives another.
        newsList = listOf(news)
        setContent()
    }

    private fun handleStoryEvent(m: PanelEvent?) {
        when (m) {
            is ShouldShowStopPaywall -> handleAdsState(m)
            is RemoveStopPanel -> showAdhesionAds()
            LoadingState -> markResumed()
            CreateAccountState -> hideAdhesionAds()
            null -> logActivityError(this, getLogTag(), "data should not be null")
        }
    }

    private fun handleAdsState(n: ShouldShowStopPaywall) {
        // Hidden while the paywall is shown or for a tablet single story; otherwise shown, or
        // deferred until LoadingState.
        if (n.isShown || (isActivityTablet(this) && isSingleStory)) {
            hideAdhesionAds()
        } else {
            showAdhesionAds()
        }
    }

    private fun showAdhesionAds() {
        if (isResumed) {
            storyAdhesionAdsContainer.visibility = View.VISIBLE
        } else {
            // Showing is deferred until markResumed applies it.
            adShowPending = true
        }
    }

    private fun hideAdhesionAds() {
        // Clearing the pending flag stops a later markResumed from showing the strip again.
        adShowPending = false
        storyAdhesionAdsContainer.visibility = View.GONE
    }

    private fun navigateToLaunch() {
        // Finishes first, then starts the launch screen in a fresh task with the old task cleared.
        finish()

        val intent = Intent(this, LaunchActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }
}

/*
 * Shows one news story in detail: a lead asset header in a collapsing app bar, then the title,
 * byline and other metadata, then the story body in a web view that can play video full screen.
 * The story arrives as a serialized News in the arguments set by getInstance. onCreate starts
 * observing two view models: this fragment's own, for content, gallery and video events, and a
 * shared one, for paywall panel events. onViewCreated fills the header and wires the app bar, tout
 * and scroll listeners, and the view model's events come back through handleViewData and
 * handleStoryDetailsViewData. The inflated root is cached in viewSaved and reused when the view is
 * recreated, so the web view and its page are kept.
 */
package com.elnoro.phoenix.ema.view.fragment

import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import arrow.core.Option
import arrow.core.maybe
import arrow.core.toOption
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.button.MaterialButton
import com.miamiherald.droid.dolphinsfball.R
import com.elnoro.phoenix.ema.ResourceIds
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.NewsType
import com.elnoro.phoenix.ema.domain.analytics.toAnalyticsPayload
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.TimeUtils
import com.elnoro.phoenix.ema.util.common.getEmptyString
import com.elnoro.phoenix.ema.util.common.getLogTag
import com.elnoro.phoenix.ema.util.common.isFragmentPortrait
import com.elnoro.phoenix.ema.util.common.isFragmentTablet
import com.elnoro.phoenix.ema.util.common.logFragmentError
import com.elnoro.phoenix.ema.util.ui.NewsTypeUtils
import com.elnoro.phoenix.ema.util.ui.VideoEnabledWebChromeClient
import com.elnoro.phoenix.ema.util.ui.VideoEnabledWebView
import com.elnoro.phoenix.ema.view.MainStageAreaView
import com.elnoro.phoenix.ema.view.StoryDetailBaseUI
import com.elnoro.phoenix.ema.view.advertisement.AdvertisementFragment
import com.elnoro.phoenix.ema.view.createaccountstoppanel.CreateAccountStopPanelFragment
import com.elnoro.phoenix.ema.view.customview.CustomFrameLayout
import com.elnoro.phoenix.ema.view.paywall.StopPaywallFragment
import com.elnoro.phoenix.ema.view.paywall.SubscriberOnlyPaywallFragment
import com.elnoro.phoenix.ema.view.sections.video.activity.VideoPlayerActivity
import com.elnoro.phoenix.ema.viewmodel.storyDetail.OnContentPageFinished
import com.elnoro.phoenix.ema.viewmodel.storyDetail.OpenBrightCove
import com.elnoro.phoenix.ema.viewmodel.storyDetail.OverrideStopPanel
import com.elnoro.phoenix.ema.viewmodel.storyDetail.PanelEvent
import com.elnoro.phoenix.ema.viewmodel.storyDetail.PaywallType
import com.elnoro.phoenix.ema.viewmodel.storyDetail.RemoveStopPanel
import com.elnoro.phoenix.ema.viewmodel.storyDetail.SetGallery
import com.elnoro.phoenix.ema.viewmodel.storyDetail.SetStoryData
import com.elnoro.phoenix.ema.viewmodel.storyDetail.SharedStoryDetailViewModel
import com.elnoro.phoenix.ema.viewmodel.storyDetail.ShouldShowStopPaywall
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StoryDetailViewModel
import com.elnoro.phoenix.ema.viewmodel.storyDetail.StoryEvent
import kotlin.math.abs
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

@Suppress("TooManyFunctions")
class StoryDetailFragment : Fragment(), AppBarLayout.OnOffsetChangedListener {

    companion object {
        /**
         * The public keys are shared with callers; the section title and index use literal keys,
         * which getArgs reads back with the same strings.
         */
        const val CURRENT_STORY_KEY = "current_story_key"
        const val NEXT_STORY_TITLE_KEY = "next_story_title_key"

        /**
         * Tag of the single stop panel child fragment, used to replace it, reattach it and report
         * its type.
         */
        private const val STOP_PANEL_FRAGMENT_TAG = "STOP_PANEL_FRAGMENT_TAG"

        /**
         * index defaults to 0. Only index 0 registers page view tracking on the app bar and routes
         * gallery and video opening through trackDeliberateAction.
         */
        fun getInstance(
            sectionTitle: String,
            currentStory: News,
            index: Int = 0,
            nextStoryTitle: String
        ): StoryDetailFragment {

            val fragment = StoryDetailFragment()
            val bundle = Bundle()
            bundle.putString("section_title_key", sectionTitle)
            bundle.putString(NEXT_STORY_TITLE_KEY, nextStoryTitle)
            bundle.putSerializable(CURRENT_STORY_KEY, currentStory)
            bundle.putInt("news_index_key", index)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Set in onAttach from the host; receives resize and full screen rotation requests.
     */
    private var actions: StoryDetailFragmentActions? = null
    var currentNews: News? = null
        private set
    /**
     * Becomes true on the first non-zero app bar offset, so the page view is tracked at most once
     * per fragment instance.
     */
    private var isMetered = false
    private var isStandardStoryWithVideo = false
    /**
     * Position of this story in its section list, read in getArgs; 0 turns on metering and
     * deliberate action tracking.
     */
    private var sectionListPositionIndex = 0
    private var videoEnabledWebChromeClient: VideoEnabledWebChromeClient? = null
    /**
     * Root view kept across onDestroyView and onCreateView, so the same view tree, web view
     * included, is handed back.
     */
    private var viewSaved: View? = null
    private val storyDetailViewModel: StoryDetailViewModel by viewModel()
    private val sharedStoryDetailViewModel: SharedStoryDetailViewModel by sharedViewModel()

    private var sectionTitle: String = String.getEmptyString()
    private var nextStoryTitle: String = String.getEmptyString()

    /**
     * Parallax factors: the icon's alpha falls twice as fast as the bar collapses, and its
     * movement uses the collapsed fraction divided by 1.8.
     */
    private val alphaMultiplier = 2
    private val movementMultiplier = 1.8f
    /**
     * The lead area height is width / 3 * 2, so two thirds of the available width.
     */
    private val aspectRatioDivider = 3
    private val aspectRatioMultiplier = 2

    /**
     * Keeps the bottom padding in step with the adhesion ad container. VISIBLE adds padding, GONE
     * removes it, and INVISIBLE leaves it unchanged.
     */
    private val onVisibilityChangedListener = object : CustomFrameLayout.OnVisibilityChangedListener {
        override fun visibilityChanged(visibility: Int) {
            when (visibility) {
                View.VISIBLE -> addPaddingForAdhesionAd()
                View.GONE -> removePaddingForAdhesionAd()
            }
        }
    }

    /**
     * Both id getters return the same value, with an empty string when no story is set.
     */
    val currentNewsID: String
        get() = currentNews?.id ?: ""

    val currentNewsId: String
        get() = currentNews?.id ?: ""

    val currentNewsTitle: String
        get() = currentNews?.let { it.title } ?: ""

    /**
     * publishedDate is parsed with toLong before formatting, so a non-numeric date string throws
     * here.
     */
    val currentNewsPubDate: String
        get() = currentNews?.publishedDate?.let {
            TimeUtils.formatDate(it.toLong())
        }.toString()

    /**
     * Returns an empty string while no context is attached. Otherwise it builds the byline from
     * the story and two localized joining strings, and currentNews must be set or the cast throws.
     */
    val currentNewsByLine: String
        get() = (context?.let {
            StoryDetailBaseUI.byLineText
                .invoke(
                    currentNews as News,
                    resources.getString(R.string.image_byline),
                    resources.getString(R.string.image_byline_and)
                )
        }
            ?: "")

    val currentNewsUrl: String
        get() = currentNews?.let { it.url } ?: ""

    val currentNewsShowInSection: String
        get() = currentNews?.let { it.showsInSection } ?: ""

    fun getSectionTitle() = sectionTitle

    /**
     * Lead area height. Portrait, on phones and tablets alike, uses the width rule with no
     * padding. Landscape tablets use the width rule less 360 px. Landscape phones use the height
     * rule. For example, a landscape tablet 2000 px wide gives (1640 / 3) * 2 = 1092.
     */
    private val getMainStageAreaHeight: () -> Int = {
        when {
            isFragmentPortrait(this) -> getMainStageAreaWidthPortrait(0)
            isFragmentTablet(this) -> getMainStageAreaWidthPortrait(360)
            else -> getMainStageAreaHeightLandscape()
        }
    }

    /**
     * Integer division happens before the multiply. For example, width 1000 with no padding gives
     * 333 * 2 = 666, not 667.
     */
    private val getMainStageAreaWidthPortrait = { paddingWidth: Int ->
        ((AndroidCommons.getScreenWidth(context) - paddingWidth) / aspectRatioDivider) * aspectRatioMultiplier
    }

    /**
     * Screen height minus the toolbar and status bar, less the adhesion ad height when the
     * fragment is not on a tablet.
     */
    private val getMainStageAreaHeightLandscape = {
        val screenHeight = AndroidCommons.getScreenHeight(context)
        val adHeight = AndroidCommons.dimenPx(R.dimen.adhesion_ad_height, context)
        val toolbarHeight = AndroidCommons.dimenPx(R.dimen.toolbar_height, context)
        val statusBarHeight = AndroidCommons.getStatusBarHeight(context)
        val mainStageAreaHeightLandscape = screenHeight - toolbarHeight - statusBarHeight
        if (!isFragmentTablet(this)) mainStageAreaHeightLandscape - adHeight
        else mainStageAreaHeightLandscape
    }

    /**
     * Callback for the comment count lookup; a count of zero or less leaves the shared view model
     * untouched.
     */
    private val updateCommentsIconIfNecessary = { storyCount: Int ->
        if (storyCount > 0) {
            sharedStoryDetailViewModel.openStoryUrl(currentNewsUrl, storyCount)
        }
    }

    /**
     * Handed to updateLeadAsset, which calls it to hide the lead asset spinner that showNewsDetail
     * turned on.
     */
    private val disableLeadAssetProgressBar: () -> Unit = {
        requireView().findViewById<ProgressBar>(ResourceIds.leadAssetProgressBar)?.visibility = View.GONE
    }

    /**
     * Skipped once the fragment is no longer added. Note that scaleToFitWidth takes the height
     * first and the width second.
     */
    private val transformLeadImageView: (Int, Int) -> Unit = { width: Int, height: Int ->
        if (isAdded) {
            requireView().findViewById<MainStageAreaView>(ResourceIds.leadAssetImageView)?.apply {
                scaleToFitWidth(height, width)
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement StoryDetailFragmentActions, or the cast throws.
        actions = context as StoryDetailFragmentActions
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Clears the flag that setMainStageAreaSize sets, so the next partial collapse in
        // alphaAndMovementChange recomputes the lead area size for the new orientation.
        storyDetailViewModel.setSubscribed(false)

        if (!isFragmentTablet(this)) {
            // On phones only, and only while a video is shown full screen, the host learns the new
            // orientation: true in landscape.
            if (requireView().findViewById<VideoEnabledWebView>(ResourceIds.newsContentWebView).isCustomViewShowing()) {
                actions?.onFullScreenRotation(!isFragmentPortrait(this))
            }
        }

        if (!isFragmentTablet(this)) {
            if (isFragmentPortrait(this)) {
                // Calls script functions in the loaded page to re-lay the embedded video for the
                // new orientation; tablets skip this.
                requireView().findViewById<VideoEnabledWebView>(ResourceIds.newsContentWebView)?.loadUrl("javascript:adjustVideoMarginsPortrait();")
            } else {
                requireView().findViewById<VideoEnabledWebView>(ResourceIds.newsContentWebView)?.loadUrl("javascript:adjustVideoMarginsLandscape();")
            }
        }
        // Skipped while loading is true, which alphaAndMovementChange sets when the app bar is
        // fully collapsed.
        if(!storyDetailViewModel.getLoading())
            setMainStageAreaSize()
        // Re-applies the icon parallax so its start position follows the new orientation's layout.
        addAppBarListener()
        // Passing false applies the 0dp margin; the landscape margin applies only when a caller
        // passes true to setMarginsForStoryContent.
        setMarginsForStoryContent(false)
        // Detaching and reattaching the stop panel makes it rebuild its view for the new
        // configuration.
        reCreateStopPanel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observed with the fragment as owner, not its view, so both observers span view
        // recreation and last until the fragment is destroyed.
        storyDetailViewModel.getState().observe(this, Observer { handleViewData(it) })
        sharedStoryDetailViewModel.viewStates.observe(this, Observer { handleStoryDetailsViewData(it) })
        arguments?.apply {
            // Read here as well as in getArgs because onCreateView needs currentNews to pick a
            // layout before onViewCreated runs.
            currentNews = getSerializable(CURRENT_STORY_KEY) as News
        }
        // The force cast throws if no story was passed in the arguments.
        isStandardStoryWithVideo = NewsTypeUtils.NewsTypeChecks.hasVideoOrStreamLead(currentNews as News)
        // The comment count lookup starts only when an activity is attached; its result arrives
        // through updateCommentsIconIfNecessary.
        activity?.apply {
            StoryDetailBaseUI.updateFacebookComments(
                updateCommentsIconIfNecessary,
                this@StoryDetailFragment.storyDetailViewModel,
                currentNews?.url,
                this@StoryDetailFragment
            )
        }
    }

    @Suppress("NestedBlockDepth")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated only once. A media story, or a standard story with a video or stream lead, gets
        // the media layout; every other story gets the plain one.
        if (viewSaved == null) {
            viewSaved = when {
                NewsTypeUtils.NewsTypeChecks.isMediaStoryType(currentNews?.newsType) || isStandardStoryWithVideo ->
                    inflater.inflate(R.layout.fragment_story_detail_media, container, false)
                else ->
                    inflater.inflate(R.layout.fragment_story_detail, container, false)
            }
        }

        // Restore expanded state
        savedInstanceState?.run {
            // Only when restoring from saved state is the app bar expanded again; a fresh create
            // leaves it as inflated.
            val appBarLayout: AppBarLayout? = viewSaved?.findViewById(R.id.appBarLayout)
            appBarLayout?.run { appBarLayout.setExpanded(true) }
        }

        return viewSaved
    }

    override fun onDestroy() {
        // The web view is destroyed here, with the fragment, and not in onDestroyView, because the
        // cached root outlives each view.
        viewSaved?.findViewById<VideoEnabledWebView>(ResourceIds.newsContentWebView)?.run {
            destroy()
        }

        super.onDestroy()
    }

    override fun onDestroyView() {
        // The saved root is removed from its parent when the view is torn down, so it can be
        // attached again, web view included, when the view is recreated.
        (viewSaved?.getParent() as? ViewGroup)?.run {
            removeView(viewSaved)
        }

        super.onDestroyView()
    }


    private fun getCurrentVerticalPosition(
        initialPosition: Float,
        percentage: Float,
        appBarLayout: AppBarLayout
    ): Float {
        // The scroll range cancels out, leaving (1 - percentage) * initialPosition. For example,
        // start 400 at percentage 0.25 gives y = 300.
        return ((1 - percentage) * appBarLayout.totalScrollRange * initialPosition) / appBarLayout.totalScrollRange
    }

    private fun setRelativeAlpha(percentage: Float, container: View) {
        // For example, a percentage of 0.3 gives alpha 0.7, and a percentage of 1 makes the view
        // fully transparent.
        container.alpha = (1 - percentage)
    }

    // Listener of scrolling the story
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, position: Int) {
        // Any non-zero offset counts as the reader scrolling. The page view is tracked once, and
        // the flag blocks repeats. This listener is registered only for index 0.
        if (!isMetered && position != 0) {
            sharedStoryDetailViewModel.trackPageViewed(currentNews)
            isMetered = true
        }
    }


    override fun onPause() {
        // The web view is paused first, before any full screen video is closed.
        pauseWebView()

        // if video is on full screen mode, collapse it to normal view.
        if (videoEnabledWebChromeClient?.isVideoFullscreen() == true) {
            // Closes the full screen view, then reloads the page so the embedded video starts
            // again from its normal state.
            videoEnabledWebChromeClient?.onHideCustomView()
            requireView().findViewById<VideoEnabledWebView>(ResourceIds.newsContentWebView)?.reload()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Re-enables the lead asset, which a tap on a non-video lead disables while content loads.
        requireView().findViewById<RelativeLayout>(ResourceIds.leadAssetContainer).apply {
            this.isEnabled = true
        }
        resumeWebView()
    }

    override fun onStart() {
        super.onStart()
        // The ad listener is added in onStart and removed in onStop, so each start and stop pair
        // registers it once.
        initAdContainerListener()
        // Reports the type of any stop panel already attached, for example when the fragment comes
        // back to the foreground.
        updateStopPanel()
    }

    override fun onStop() {
        super.onStop()
        // The ad container belongs to the activity, so it is looked up there and not in this
        // fragment's view.
        requireActivity().findViewById<CustomFrameLayout>(R.id.storyAdhesionAdsContainer)?.apply {
            removeVisibilityListener(onVisibilityChangedListener)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: getArgs fills the index and titles before the header and listeners that
        // read them.
        getArgs()
        showNewsDetail()
        setGradient()
        setPlayIcon()
        setPhotoCount()
        setMainStageAreaSize()
        addAppBarListener()
        addToutListener()
        addNestedScrollViewListener()
    }

    /**
     * Returns false when a full screen video used the back press, and true when the host may
     * handle it. The page is reloaded before the chrome client is asked.
     */
    fun allowBackPressed(): Boolean {
//      Check if the video is still playing, if true then stop it.
        if (videoEnabledWebChromeClient != null) {
            if (requireView().findViewById<VideoEnabledWebView>(ResourceIds.newsContentWebView)?.isCustomViewShowing() == true) {
                requireView().findViewById<VideoEnabledWebView>(ResourceIds.newsContentWebView)?.reload()
                return !(videoEnabledWebChromeClient?.onBackPressed() as Boolean)
            }
        }
        return true
    }

    private fun initAdContainerListener() {
        val adsContainer = requireActivity().findViewById<CustomFrameLayout>(R.id.storyAdhesionAdsContainer)
        adsContainer?.let {
            it.addVisibilityListener(onVisibilityChangedListener)
            // Applies the padding for the container's current visibility at once, without waiting
            // for a change.
            when (it.visibility) {
                View.VISIBLE -> addPaddingForAdhesionAd()
                View.GONE -> removePaddingForAdhesionAd()
            }
        }
    }

    private fun addAppBarListener() {
        addParallaxForIcon()
        // For video stories the photo count is hidden, and the play icon fades as the bar
        // collapses. It does not move, because isIcon is true.
        if (isStandardStoryWithVideo || NewsTypeUtils.NewsTypeChecks.isVideoStoryType(currentNews?.newsType) ) {
            requireView().findViewById<LinearLayout>(ResourceIds.photosCount).visibility = View.GONE
            addViewParallaxEffect(
                requireView().findViewById<ImageView>(ResourceIds.playStoryDetailVideoImage),
                true,
                true
            )
        }
    }

    private fun addLeadAssetClickEvent(news: News, ads: Ads?) {

        // Video section stories and standard stories with a video lead get the player listener.
        // Other leads load the content on tap and disable the container until onResume enables it
        // again.
        if (AndroidCommons.sectionContentTypeFn(news.sectionName).equals("video", true)
            || isStandardStoryWithVideo
        ) {
            setVideoPlayerListener(ads)
        } else {
            requireView().findViewById<RelativeLayout>(ResourceIds.leadAssetContainer)
                ?.apply {
                    setOnClickListener {
                        requireView().findViewById<RelativeLayout>(ResourceIds.leadAssetContainer)?.isEnabled = false
                        storyDetailViewModel.loadNewsContent(news)
                    }
                }
        }
    }

    private fun addNestedScrollViewListener() {
        // Only the first story in the list registers this fragment for page view tracking.
        if (sectionListPositionIndex == 0) {
            requireView().findViewById<AppBarLayout>(ResourceIds.appBarLayout).addOnOffsetChangedListener(
                this
            )
        }
    }

    private fun addPaddingForAdhesionAd() {
        (!isFragmentTablet(this)).maybe {
            requireView().findViewById<RelativeLayout>(ResourceIds.nonVideoLayout).apply {
                this.setPadding(
                    this.paddingLeft,
                    this.paddingTop,
                    this.paddingRight,
                    resources.getDimensionPixelSize(R.dimen.common_50dp_dimen)
                )
            }
        }
    }

    private fun addParallaxForIcon() {
        if (isFragmentPortrait(this)) {
            addViewParallaxEffectIconPortrait(requireView().findViewById(ResourceIds.photosCount))
        } else {
            addViewParallaxEffectIconLandscape(requireView().findViewById(ResourceIds.photosCount))
        }
    }

    private fun addToutListener() {
        // Both the tout area and the show more button open the series tout for the current story.
        requireView().findViewById<ConstraintLayout>(ResourceIds.toutContainer).setOnClickListener {
            storyDetailViewModel.showSeriesTout(requireContext(), currentNews)
        }

        requireView().findViewById<MaterialButton>(ResourceIds.showMoreStoriesButton).setOnClickListener {
            storyDetailViewModel.showSeriesTout(requireContext(), currentNews)
        }
    }

    private fun addViewParallaxEffect(animatedView: View?, needAlphaAnimation: Boolean, isIcon: Boolean) {
        animatedView?.let {
            // The view's y is captured on the first offset callback, after layout, so later moves
            // do not shift the start point.
            val initialY by lazy { it.y }

            view?.findViewById<AppBarLayout>(R.id.appBarLayout)?.apply {
                addOnOffsetChangedListener(
                    AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                        val percentage = if (isIcon)
                            (abs(verticalOffset).toFloat() / appBarLayout.totalScrollRange) * 2
                        else
                            (abs(verticalOffset).toFloat() / appBarLayout.totalScrollRange) / movementMultiplier

                        if (needAlphaAnimation) {
                            setRelativeAlpha(percentage, it)
                        }

                        if (!isIcon)
                            it.y = getCurrentVerticalPosition(initialY, percentage, appBarLayout)
                    })
            }
        }
    }

    private fun addViewParallaxEffectIconLandscape(animatedView: View?) {
        animatedView?.let {
            // Start position is the lead container height minus the icon height, read on first
            // use. For example, 720 - 48 = 672; at half collapse the movement is 0.5 / 1.8 ≈ 0.28,
            // so y ≈ 485.
            val initialYL: Float by lazy {
                requireView().findViewById<RelativeLayout>(ResourceIds.leadAssetContainer).height.toFloat() -
                        AndroidCommons.dimenPx(R.dimen.video_story_detail_icon_height, context)
            }

            view?.findViewById<AppBarLayout>(R.id.appBarLayout)?.apply {
                addOnOffsetChangedListener(
                    AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->

                        alphaAndMovementChange(initialYL, it, appBarLayout, verticalOffset)
                    })
            }
        }
    }

    /**
     * Same start position and callback as the landscape version; addParallaxForIcon picks one of
     * the two by orientation.
     */
    private fun addViewParallaxEffectIconPortrait(animatedView: View?) {
        animatedView?.let {
            val initialP: Float by lazy {
                requireView().findViewById<RelativeLayout>(ResourceIds.leadAssetContainer).height.toFloat() -
                        AndroidCommons.dimenPx(R.dimen.video_story_detail_icon_height, context)
            }

            view?.findViewById<AppBarLayout>(R.id.appBarLayout)?.apply {
                addOnOffsetChangedListener(
                    AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                        alphaAndMovementChange(initialP, it, appBarLayout, verticalOffset)
                    })
            }
        }
    }

    private fun alphaAndMovementChange(
        initialPosition: Float,
        animatedView: View,
        appBarLayout: AppBarLayout,
        verticalOffset: Int
    ) {
        // At half collapse the alpha percentage is 1, so the icon is gone, while its movement
        // percentage is only about 0.28.
        val percentageAlpha =
            (abs(verticalOffset).toFloat() / appBarLayout.totalScrollRange) * alphaMultiplier
        val percentageMovement =
            (abs(verticalOffset).toFloat() / appBarLayout.totalScrollRange) / movementMultiplier
        setRelativeAlpha(percentageAlpha, animatedView)
        animatedView.y =
            getCurrentVerticalPosition(initialPosition, percentageMovement, appBarLayout)

        // Full collapse sets loading, which blocks resizing in onConfigurationChanged. Partial
        // collapse resizes the lead area only when the subscribed flag was cleared, then clears
        // loading.
        if (abs(verticalOffset) >= appBarLayout.totalScrollRange) {
            storyDetailViewModel.setLoading(true)
        } else {
            if(!storyDetailViewModel.getSubscribed())
                setMainStageAreaSize()
            storyDetailViewModel.setLoading(false)
        }
    }

    private fun getArgs() {
        arguments?.run {
            // Reads the same argument as onCreate, alongside the index and the titles.
            currentNews = this.getSerializable(CURRENT_STORY_KEY) as News
            sectionListPositionIndex = this.getInt("news_index_key", 0)
            sectionTitle= this.getString("section_title_key") ?: ""
            nextStoryTitle= this.getString(NEXT_STORY_TITLE_KEY) ?: ""
        }
    }

    private fun handleSetStopPanel(stopPanelType: Option<PaywallType>) {
        val newsId = currentNews?.id ?: ""
        // Each paywall type maps to its own panel fragment. CreateAccount gets the market name and
        // story id; the other two get an analytics payload, which is null without a story.
        val fragment = stopPanelType.map { it ->
            when (it) {
                PaywallType.Unavailable -> StopPaywallFragment.newInstance(
                    currentNews?.let {
                        it.toAnalyticsPayload()
                    })
                is PaywallType.CreateAccount -> CreateAccountStopPanelFragment.newInstance(
                    it.marketName,
                    newsId
                )
                PaywallType.Available -> SubscriberOnlyPaywallFragment.newInstance(
                    currentNews?.let {
                        it.toAnalyticsPayload()
                    })
            }
        }

        // An empty Option commits nothing; otherwise the panel replaces whatever is in the
        // container under the shared tag.
        fragment.map {
            childFragmentManager.beginTransaction()
                .replace(
                    R.id.stop_paywall_container,
                    it,
                    STOP_PANEL_FRAGMENT_TAG
                ).commit()
        }
    }

    private fun handleStopPaywall(event: ShouldShowStopPaywall) {
        // Events for any other story id are ignored, so only the matching fragment shows or hides
        // its panel.
        if (event.newsId == currentNewsId) {
            if (event.isShown) {
                showStopPaywall(event)
            } else {
                hideStopPaywall()
            }
        }
    }

    private fun handleStoryDetailsViewData(event: PanelEvent?) {
        when (event) {
            is ShouldShowStopPaywall -> handleStopPaywall(event)
            is OverrideStopPanel -> handleSetStopPanel(event.type.toOption())
            is RemoveStopPanel -> hideStopPaywall(event.refreshNewsDetails)
            // A null event is only logged.
            null -> logFragmentError(this, getLogTag(), "data should not be null")
        }

    }

    private fun handleViewData(event: StoryEvent?) {
        when (event) {
            is OnContentPageFinished -> onContentPageFinished(event)
            is SetStoryData -> showNewsContent(event)
            is SetGallery -> showGallery(event.leadItems)
            is OpenBrightCove -> openVideoPlayer(
                event.brightCoveVideoId,
                event.brightCoveVideoUri,
                event.ads,
                event.videographer,
                event.title,
                event.id,
                event.publication,
                event.storyId
            )
            null -> logFragmentError(this, getLogTag(), "data should not be null")
        }
    }

    /**
     * Hides the container but leaves the panel fragment attached; refreshNewsDetails also reloads
     * the ads.
     */
    private fun hideStopPaywall(refreshNewsDetails: Boolean = false) {
        requireView().findViewById<FrameLayout>(ResourceIds.stop_paywall_container).visibility = View.GONE
        if (refreshNewsDetails) storyDetailViewModel.loadAds()
    }


    private fun onContentPageFinished(event: OnContentPageFinished) {
        // Without a story, neither the ad content nor the next story footer is set up.
        currentNews?.let { newsItem ->
            val adView =
                childFragmentManager.findFragmentById(R.id.advertisementFragment) as? AdvertisementFragment

            // The safe cast leaves adView null when the layout has no ad fragment; the footer is
            // set up either way.
            adView?.setContent(newsItem, event.ads, event.height)
            setUpNextStoryFooter()
        }
    }

    private fun openVideoPlayer(brightCoveVideoId: String?, brightCoveVideoUri: Option<String>, ads: Ads?, videographer: String, title: String, id: String, publication: String?, storyId: String?) {
        val playVideoAction = {
             startActivity(
                 VideoPlayerActivity.createIntent(context, ads, videographer,
                    brightCoveVideoUri.orNull(), brightCoveVideoId, title, id, sectionTitle, publication ?: "", storyId ?: ""))
        }

        // For the first story, the play action is handed to trackDeliberateAction as a callback.
        // Other positions start the player directly.
        if (sectionListPositionIndex == 0) {
            currentNews?.let {
                sharedStoryDetailViewModel.trackDeliberateAction(it, playVideoAction)
            }
        } else {
            playVideoAction()
        }
    }

    private fun reCreateStopPanel() {
        val fragment: Fragment? =
            childFragmentManager.findFragmentByTag(STOP_PANEL_FRAGMENT_TAG)
        // Nothing happens when no panel has been added under the tag.
        fragment?.let {
            childFragmentManager.beginTransaction().apply {
                detach(it)
                attach(it)
            }.commit()
        }
    }

    private fun removePaddingForAdhesionAd() {
        (!isFragmentTablet(this)).maybe {
            requireView().findViewById<RelativeLayout>(ResourceIds.nonVideoLayout).apply {
                this.setPadding(
                    this.paddingLeft,
                    this.paddingTop,
                    this.paddingRight,
                    resources.getDimensionPixelSize(R.dimen.common_0dp_dimen)
                )
            }
        }
    }

    private fun setGradient() {
        requireView().findViewById<View>(ResourceIds.gradientLeadAsset).visibility = View.GONE
    }

    private fun setMainStageAreaSize() {
        // Marks the size as set, so alphaAndMovementChange does not recompute it on every offset.
        storyDetailViewModel.setSubscribed(true)
        requireView().findViewById<RelativeLayout>(ResourceIds.leadAssetContainer)?.apply {
            this.layoutParams?.apply {
                this.height = getMainStageAreaHeight()
            }
        }
        requireView().findViewById<RelativeLayout>(ResourceIds.leadAssetContainer)?.invalidate()
    }

    private fun setMargins(view: View, marginId: Int) {
        if (isAdded) {
            // The view's parent must give it RelativeLayout params, or the cast throws. Left and
            // right use marginId, and the top is always the 16dp dimension.
            val params: RelativeLayout.LayoutParams = view.layoutParams as RelativeLayout.LayoutParams
            params.leftMargin = resources.getDimension(marginId).toInt()
            params.rightMargin = resources.getDimension(marginId).toInt()
            params.topMargin = resources.getDimension(R.dimen.common_16dp_dimen).toInt()
            view.layoutParams = params
        }
    }

    private fun setPhotoCount() {
        if (currentNews?.newsType?.name == NewsType.PHOTOS_STORY_CELL.name) {
            view?.findViewById<View>(R.id.photosCount)?.visibility = View.VISIBLE
        }
    }

    private fun setPlayIcon() {
        if (currentNews?.newsType?.name == NewsType.VIDEO_STORY_CELL.name || isStandardStoryWithVideo) {
            view?.findViewById<View>(R.id.photosCount)?.visibility = View.GONE
            view?.findViewById<View>(R.id.playStoryDetailVideoImage)?.visibility = View.VISIBLE
        }
    }

    private fun setUpNextStoryFooter() {
        requireView().findViewById<RelativeLayout>(ResourceIds.nextStoryFooterContainer)?.run {
            // An empty next story title hides the footer. Otherwise the title is shown, and a tap
            // asks the shared view model to show the metered paywall.
            if (nextStoryTitle.isEmpty()) {
                this.visibility = View.GONE
            } else {
                visibility = View.VISIBLE
                requireView().findViewById<TextView>(ResourceIds.nextStoryFooterTitle)?.run {
                    this.text = nextStoryTitle
                }
                this.setOnClickListener {
                    sharedStoryDetailViewModel.showMeteredPaywall()
                }
            }
        }
    }

    private fun setVideoPlayerListener(ads: Ads?) {
        requireView().findViewById<RelativeLayout>(ResourceIds.leadAssetContainer)?.run {
            setOnClickListener {
                // A tap loads the video source for the story with the ads that arrived in
                // SetStoryData.
                currentNews?.let{
                    storyDetailViewModel.loadVideoSource(it, ads )
                }

            }
        }
    }

    private fun showByLine(news: News) {
        val byline = StoryDetailBaseUI.byLineText
            .invoke(news, resources.getString(R.string.image_byline), resources.getString(R.string.image_byline_and))

        // A blank byline leaves the author view with whatever visibility the layout gave it.
        if (byline.isNotBlank()) {
            requireView().findViewById<TextView>(ResourceIds.authorNameTextView).apply {
                visibility = View.VISIBLE
            }
            requireView().findViewById<TextView>(ResourceIds.authorNameTextView).apply {
                text = byline
            }
        }
    }

    private fun showGallery(leadItems: List<LeadItem>) {
        val showGalleryAction: () -> Unit = {
            currentNews?.let { news ->
                activity?.let {
                    AndroidCommons.openPhotoViewer(it, leadItems, news, currentNewsByLine)
                }
            }
        }

        // Same gating as openVideoPlayer: for the first story, the gallery opens through
        // trackDeliberateAction.
        if (sectionListPositionIndex == 0) {
            currentNews?.let {
                sharedStoryDetailViewModel.trackDeliberateAction(it, showGalleryAction)
            }
        } else {
            showGalleryAction()
        }
    }

    private fun showLeadAsset() {
        currentNews?.apply {
            StoryDetailBaseUI.updateLeadAsset(
                this.thumbnail,
                requireView().findViewById(ResourceIds.leadAssetImageView),
                requireView().findViewById(ResourceIds.leadAssetImageViewBlurred),
                requireView().findViewById(ResourceIds.leadAssetContainer),
                disableLeadAssetProgressBar,
                transformLeadImageView,
                requireView().findViewById(ResourceIds.photosCount)
            )
        }
    }

    private fun showNewsContent(event: SetStoryData){
        currentNews?.apply {
            addLeadAssetClickEvent(this, event.ads)
            // Only phones build the full screen chrome client; on tablets it stays null and is
            // passed to loadStoryContent as null.
            if(!isFragmentTablet(this@StoryDetailFragment)){
                videoEnabledWebChromeClient = VideoEnabledWebChromeClient(
                    nonVideoLayout = requireView().findViewById<RelativeLayout>(ResourceIds.nonVideoLayout)!!,
                    videoLayout = requireView().findViewById<RelativeLayout>(ResourceIds.videoLayout)!!
                )

                videoEnabledWebChromeClient?.setToggledFullscreenListener (object: VideoEnabledWebChromeClient.ToggledFullscreenListener {
                    override fun toggledFullscreen(fullscreen:Boolean) {
                        // The host is asked to rotate only when entering full screen in landscape;
                        // leaving full screen passes false.
                        actions?.onFullScreenRotation(fullscreen && !isFragmentPortrait(this@StoryDetailFragment))
                        // full screen mode

                        val decorView = activity?.window

                        val params = decorView?.getAttributes()

                        if (fullscreen) {

                            // Entering full screen sets both fullscreen and keep-screen-on and
                            // dims the system bars. Leaving clears both flags and shows the bars
                            // again.
                            params?.let { it.flags = it.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN }

                            // Keep screen on when playing video

                            params?.let { it.flags = it.flags or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON }

                            decorView?.setAttributes(params)

                            decorView?.getDecorView()?.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE)

                        } else {


                            params?.let { it.flags = it.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv() }

                            params?.let { it.flags = it.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON.inv() }

                            decorView?.setAttributes(params)
                            decorView?.getDecorView()?.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE)

                        }
                    }
                })

            }

            context?.let { context ->
                activity?.let { activity ->
                    val webView: VideoEnabledWebView = requireView().findViewById<VideoEnabledWebView>(ResourceIds.newsContentWebView)

                    storyDetailViewModel.loadStoryContent(context, activity, this, webView, event.ads,
                        videoEnabledWebChromeClient, event.isSubscriber && this.isSubscriberOnly)
                }
            }

        }
    }

    private fun showNewsDetail() {
        currentNews?.apply {
            // The spinner is shown before the lead asset starts loading, and
            // disableLeadAssetProgressBar hides it again.
            requireView().findViewById<ProgressBar>(ResourceIds.leadAssetProgressBar).visibility = View.VISIBLE

            showLeadAsset()
            storyDetailViewModel.loadAds()

            StoryDetailBaseUI.showTopicTitle(this, requireView().findViewById(ResourceIds.topicTitleTextView))

            requireView().findViewById<TextView>(ResourceIds.newsTitleTextView).text = this.title

            StoryDetailBaseUI.showTimeStamp(storyDetailViewModel, this, requireView().findViewById(ResourceIds.timeStampTextView))

            StoryDetailBaseUI.showCredit(this, requireView().findViewById(ResourceIds.creditTextView))

            StoryDetailBaseUI.showStoriesTout(
                this, requireView().findViewById(
                    ResourceIds.toutContainer
                ), requireView().findViewById(
                    ResourceIds.seriesTitle
                ), requireView().findViewById(
                    ResourceIds.seriesDescription
                )
            )

            // Media stories with more than one image show the photo count instead of the byline.
            // For example, imageCount 1 shows the byline.
            if (NewsTypeUtils.NewsTypeChecks.isMediaStoryType(this.newsType) && (this.imageCount > 1)) {
                StoryDetailBaseUI.showPhotosCount(
                    this,
                    viewSaved?.findViewById(R.id.photosCountNumber)
                )
            } else {
                showByLine(this)
            }

        }
    }

    private fun showStopPaywall(event: ShouldShowStopPaywall) {
        // The panel is replaced first. Tracking and showing the container happen only when the
        // type is present.
        handleSetStopPanel(event.type)
        event.type.map {
            sharedStoryDetailViewModel.trackPaywallStop(event.newsId, it, event.appAccessTags)
            requireView().findViewById<FrameLayout>(ResourceIds.stop_paywall_container).visibility = View.VISIBLE
        }
    }

    private fun updateStopPanel() {
        // Maps the attached panel back to its type, with CreateAccount rebuilt using an empty
        // market name. A fragment of any other class reports nothing.
        childFragmentManager.findFragmentByTag(STOP_PANEL_FRAGMENT_TAG)?.let { fragment ->
            when (fragment) {
                is StopPaywallFragment -> PaywallType.Unavailable
                is CreateAccountStopPanelFragment -> PaywallType.CreateAccount("")
                is SubscriberOnlyPaywallFragment -> PaywallType.Available
                else -> null
            }.toOption().map { paywallType ->
                sharedStoryDetailViewModel.onPaywallTypeChanged(paywallType)
            }
        }
    }

    /**
     * requireView throws when this is called while the fragment has no view.
     */
    fun pauseWebView() {
        requireView().findViewById<VideoEnabledWebView>(ResourceIds.newsContentWebView)?.run {
            onPause()
        }
    }
    fun resizeStoryDetailFragment() {
        actions?.resizeStoryDetailFragment(this)
    }

    fun resumeWebView() {
        requireView().findViewById<VideoEnabledWebView>(ResourceIds.newsContentWebView)?.run {
            onResume()
        }
    }

    /**
     * true selects the landscape margin and false the 0dp one, applied to both the content wrapper
     * and the footer. Top stories also get bottom padding. Nothing happens when the fragment is
     * not added.
     */
    fun setMarginsForStoryContent(orientationChanged: Boolean) {
        if (isAdded) {
            val margin = if (orientationChanged) {
                R.dimen.story_landscape_margin
            } else {
                R.dimen.common_0dp_dimen
            }
            setMargins(requireView().findViewById<LinearLayout>(ResourceIds.contentLayoutWrapper)!!,
                margin)
            setMargins(requireView().findViewById<RelativeLayout>(ResourceIds.nextStoryFooterContainer)!!,
                margin)
            if (currentNews?.newsType?.name == NewsType.TOP_STORY_CELL.name) {
                requireView().findViewById<RelativeLayout>(ResourceIds.storyDetailNewsContent)!!
                    .setPadding(0, 0, 0, resources.getDimension(R.dimen.story_detail_footer_title_margin_bottom).toInt())
            }
        }
    }
    /**
     * Repeats the comment count lookup from onCreate; the result again goes through
     * updateCommentsIconIfNecessary.
     */
    fun updateFacebookComments() {
        StoryDetailBaseUI.updateFacebookComments(
            updateCommentsIconIfNecessary,
            storyDetailViewModel,
            currentNews?.url,
            this@StoryDetailFragment
        )
    }

    fun updateTimestamp() {
        currentNews?.apply {
            StoryDetailBaseUI.showTimeStamp(
                storyDetailViewModel,
                this,
                requireView().findViewById(ResourceIds.timeStampTextView)
            )
        }
    }

    /**
     * Implemented by the host activity; onAttach casts the context to it.
     */
    interface StoryDetailFragmentActions {
        fun resizeStoryDetailFragment(storyDetailFragment: StoryDetailFragment?)
        fun onFullScreenRotation(isLandscapeVideo: Boolean)
    }
}

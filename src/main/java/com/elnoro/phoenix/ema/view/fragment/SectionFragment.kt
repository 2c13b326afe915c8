/*
 * Shows one news section as a RecyclerView list mixed with ads, with an optional subsections
 * spinner above it. The fragment forwards story taps, errors and load results to a host that
 * implements SectionFragmentListener. It observes RegularSectionViewModel's state LiveData and
 * sends each state type to a UI handler: content, story selection, loading, or the section load
 * result. onAttach stores the host as the listener, and onCreate registers the observer before
 * asking the view model for the initial load. initSectionItemsView builds both adapters and their
 * listeners. The fragment also turns the list's scroll position into 25/50/75/100 percent
 * analytics actions through the view model.
 */
package com.elnoro.phoenix.ema.view.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListPopupWindow
import android.widget.RelativeLayout
import android.widget.Spinner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import arrow.core.Option
import arrow.core.getOrElse
import com.apptentive.android.sdk.Apptentive
import com.miamiherald.droid.dolphinsfball.R
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.ResourceIds
import com.elnoro.phoenix.ema.domain.DataSource
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.Section
import com.elnoro.phoenix.ema.domain.AdItem
import com.elnoro.phoenix.ema.domain.MoreSectionItem
import com.elnoro.phoenix.ema.domain.StickyHeaderItem
import com.elnoro.phoenix.ema.exception.GenericException
import com.elnoro.phoenix.ema.exception.api.ApiException
import com.elnoro.phoenix.ema.rx.RxSchedulers
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.AnalyticsUtils
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.PageViewTracker
import com.elnoro.phoenix.ema.util.common.getActivityByline
import com.elnoro.phoenix.ema.util.common.handleFragmentResponse
import com.elnoro.phoenix.ema.util.ui.CenterLayoutManager
import com.elnoro.phoenix.ema.view.HomeActivity
import com.elnoro.phoenix.ema.view.adapter.RecyclerTouchListener
import com.elnoro.phoenix.ema.view.subsections.SubsectionsAdapter
import com.elnoro.phoenix.ema.view.launch.LaunchActivity
import com.elnoro.phoenix.ema.view.sectionsrecyclerview.NewsWithAdsAdapter
import com.elnoro.phoenix.ema.viewmodel.sections.LoadNewsWithAds
import com.elnoro.phoenix.ema.viewmodel.sections.IsLoading
import com.elnoro.phoenix.ema.viewmodel.sections.OnSelectedStory
import com.elnoro.phoenix.ema.viewmodel.sections.OnSelectedStoryFromSwipe
import com.elnoro.phoenix.ema.viewmodel.sections.RegularSectionState
import com.elnoro.phoenix.ema.viewmodel.sections.RegularSectionViewModel
import com.elnoro.phoenix.ema.viewmodel.sections.SectionViewModel
import com.elnoro.phoenix.ema.viewmodel.sections.SectionViewState
import io.reactivex.Single
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Open so subclasses such as HomeFragment can reuse it; handleError checks for HomeFragment and
 * behaves differently.
 */
open class SectionFragment : BaseSectionFragment() {

    companion object {
        /**
         * Request code that onActivityResult matches; results for any other code are only passed
         * to super.
         */
        const val REQUEST_CODE = 10

        /**
         * User-action labels that calculateScrollPercentage sends through sendOmnitureParams, all
         * under the action name below.
         */
        const val OMNITURE_USER_ACTION_25 = "Scroll 25%"
        const val OMNITURE_USER_ACTION_50 = "Scroll 50%"
        const val OMNITURE_USER_ACTION_75 = "Scroll 75%"
        const val OMNITURE_USER_ACTION_100 = "Scroll 100%"
        const val OMNITURE_ACTION_NAME = "appscroll"

        /**
         * Lower bounds of the scroll buckets; each bucket covers values from its bound up to, but
         * not including, the next one.
         */
        const val PERCENTAGE_25 = 25.0F
        const val PERCENTAGE_50 = 50.0F
        const val PERCENTAGE_75 = 75.0F
        const val PERCENTAGE_100 = 100.0F
    }

    /**
     * The host activity must implement this, because onAttach casts the context to it without a
     * check.
     */
    interface SectionFragmentListener {

        fun onItemClick(storyNavigation: Boolean, openFromDeepLink: Boolean)
        fun onStorySelected(position: Int)
        fun loadSectionComplete(section: Section, viewItems: List<Any>, itemSelected: Int)
        fun showErrorDisplay(exception: GenericException, currentSectionName: String)
        fun onLoadSectionSuccess()
        fun openFromDeeplink(fromDeeplink: Boolean)

        fun updateStoryDetailViewPagerItems(sectionName: String, newsList: List<Any>)
        fun updateCurrentStoryDetailViewPagerItem(sectionName: String, listPosition: Int, newsList: List<Any>)
        fun setUpAds(currentSectionName: String)
        fun tapSectionHeader(sectionName: String)
        fun handleSectionById(dataSource: DataSource?, isErrorDisplaying: Boolean)
        fun disableFlags()
        fun enableFlags()
        fun showSelectedStory(newsWithAdsList: List<Any>, news: News, sectionName: String, position: Int)
    }

    /**
     * Null until onAttach; every call goes through ?. so events before attach are dropped.
     */
    protected var listener: SectionFragmentListener? = null
    /**
     * Created in setUpSubsections; its selectedPosition lets handleError put the spinner back on
     * the last chosen subsection.
     */
    var subsectionsAdapter: SubsectionsAdapter? = null
    protected var newsWithAdsAdapter: NewsWithAdsAdapter? = null

    /**
     * Stops the 100% event from repeating while the user stays at the bottom. It is cleared only
     * when the scroll falls back into the 25–100 range; values below 25 leave it unchanged.
     */
    private var didSendScroll_100 = false

    /**
     * Koin supplies this view model; viewModel and state below expose it to the base class.
     */
    protected val regularSectionViewModel: RegularSectionViewModel by viewModel()

    /**
     * Lazy because it needs requireView(); it is first read in setUpSections, after the view
     * exists.
     */
    private val onNewsClickListener: RecyclerTouchListener by lazy {
        RecyclerTouchListener(requireContext(), requireView().findViewById(ResourceIds.recyclerSection), object : RecyclerTouchListener.ClickListener {
            override fun onClick(view: View, position: Int) {
                // Position -1 returns early, so the adapter's get is never called with it.
                if (position == -1) return
                // Headers and "more" rows open their section by title, news opens a story, and ads
                // ignore the tap.
                when (val item = newsWithAdsAdapter?.getItems()?.get(position)) {
                    is StickyHeaderItem -> listener?.tapSectionHeader(item.title.orEmpty())
                    is MoreSectionItem -> listener?.tapSectionHeader(item.title.orEmpty())
                    is News -> {
                        // The view model emits OnSelectedStory, which onSelectedStory handles; the
                        // tap is then logged as a story tap.
                        regularSectionViewModel.onStorySelected(position)
                        trackStorySelected(item, OmnitureService.AppNav.STORY_TAP.value)
                    }
                    is AdItem -> return
                }
            }

            override fun onLongClick(view: View, position: Int) {}
        })
    }

    /**
     * Falls back to NETWORK when the section is None. It passes the current error flag to the
     * host, then clears it, so an error raised by handleError is reported only once.
     */
    protected val handleGetSectionById =
            { section: Option<Section> ->
                val dataSource = section.map { it.dataSource }.getOrElse { DataSource.NETWORK }
                listener?.handleSectionById(dataSource, isErrorDisplaying)
                isErrorDisplaying = false
            }

    /**
     * Only ApiException is handled; any other exception is ignored here.
     */
    private val handleError =
            { exception: Exception ->
                if (exception is ApiException) {
                    // Outside HomeFragment, the host's flags are re-enabled and the spinner
                    // returns to the last selected subsection, or 0 if there is no adapter.
                    if (this !is HomeFragment) {
                        listener?.enableFlags()
                        requireView().findViewById<Spinner>(ResourceIds.subsectionsSpinner)?.setSelection(subsectionsAdapter?.selectedPosition ?: 0)
                    }
                    // A missing connection neither shows the error display nor sets
                    // isErrorDisplaying.
                    if (exception !is ApiException.NoNetworkConnectionException) {
                        listener?.showErrorDisplay(exception as GenericException, regularSectionViewModel.section?.name ?: "")
                        isErrorDisplaying = true
                    }
                }
            }

    // Reads the spinner's private popup so its height can be limited.
    @SuppressLint("PrivateApi")
    private fun getSpinnerPopup(): ListPopupWindow {
        // Reflection on the private mPopup field; the cast below succeeds only when the spinner's
        // popup object is a ListPopupWindow.
        val field = Spinner::class.java.getDeclaredField("mPopup")
        field.isAccessible = true
        return field.get(requireView().findViewById<Spinner>(ResourceIds.subsectionsSpinner)) as ListPopupWindow
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // -1 is Activity.RESULT_OK; the story index returned in the data marks that list item as
        // the current story.
        if (requestCode == REQUEST_CODE) {
            when (resultCode) {
                -1 -> {
                    if (data != null) {
                        // Defaults to index 0 when the extra is missing.
                        val newsIndex = data.getIntExtra("news_index_key", 0)
                        if (newsWithAdsAdapter?.getItems()?.get(newsIndex) is News) {
                            selectStory(newsWithAdsAdapter?.getItems()?.get(newsIndex) as News)
                        }
                        // Only a HomeActivity host records the navigation event.
                        if (activity is HomeActivity) {
                            (activity as HomeActivity).trackSectionSelected(regularSectionViewModel.section?.name
                                    ?: "", OmnitureService.AppNav.NAVIGATION)
                        }
                    }
                }
                // Result 3 restarts at LaunchActivity and closes the current activity.
                3 -> {
                    startActivity(Intent(activity, LaunchActivity::class.java))
                    activity?.finish()
                }
            }
        }
        // super receives every result, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun retry(sectionId: String, sectionName: String, sectionUrl: String) {
        // Reloads one section by id, name and URL through the view model.
        regularSectionViewModel.loadSectionById(context, sectionId, sectionName, sectionUrl)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host does not implement SectionFragmentListener.
        listener = context as SectionFragmentListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onCreateObservers()
        // The view model reads the fragment arguments to choose what to load first.
        regularSectionViewModel.loadInitial(arguments)
    }

    override fun onCreateObservers() {
        // The observer is tied to the fragment's lifecycle, so states are delivered only while the
        // fragment is at least started.
        regularSectionViewModel.stateLiveData.observe(this@SectionFragment, Observer { state ->
            when (state) {
                is LoadNewsWithAds -> showSectionContent(state)
                is OnSelectedStory -> onSelectedStory(state)
                is OnSelectedStoryFromSwipe -> onSelectedStoryFromSwipe(state)
                is IsLoading -> isLoading(state.isLoading)
                is RegularSectionState -> {
                    // A section result ends loading. handleFragmentResponse routes it to
                    // handleGetSectionById or handleError, and the pull-to-refresh spinner is
                    // stopped in both cases.
                    isLoading = false
                    handleFragmentResponse(this, state.section, handleGetSectionById, handleError)
                    requireView().findViewById<SwipeRefreshLayout>(ResourceIds.swipeRefreshLayout)?.isRefreshing = false
                }
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated view is cached in viewSaved and returned again when the view is recreated,
        // so inflation happens once per fragment instance.
        if (viewSaved == null)
            viewSaved = inflater.inflate(R.layout.fragment_sections, container, false)
        return viewSaved
    }

    override fun setUpAds() {
        // Old ad views are removed first so the host's new ads don't stack on top of them.
        viewSaved?.findViewById<RelativeLayout>(R.id.adsSectionItemLayout)?.removeAllViews()
        listener?.setUpAds(regularSectionViewModel.section?.name ?: "")
    }

    override fun setupRefreshLayout() {
        requireView().findViewById<SwipeRefreshLayout>(ResourceIds.swipeRefreshLayout)?.setColorSchemeResources(R.color.blue)
        // A pull logs a REFRESH navigation, runs the base refresh, and tells the host the section
        // is no longer open from a deep link.
        requireView().findViewById<SwipeRefreshLayout>(ResourceIds.swipeRefreshLayout)!!.setOnRefreshListener {
            (activity as HomeActivity).trackSectionSelected(regularSectionViewModel.section?.name
                    ?: "", OmnitureService.AppNav.REFRESH)
            executeRefreshAction()
            listener?.openFromDeeplink(false)
        }
    }

    /**
     * No-op here; subsections are handled by setUpSubsections and showSectionContent.
     */
    override fun setSubSections() {}

    override fun setupSubSectionsSpinner() {}

    /**
     * Same as onSelectedStory but does not call showSelectedStory, since the story was already
     * reached by swiping.
     */
    protected fun onSelectedStoryFromSwipe(data: OnSelectedStoryFromSwipe) {
        newsWithAdsAdapter?.selectNews(data.viewItem, data.position)
        requireView().findViewById<RecyclerView>(ResourceIds.recyclerSection)?.smoothScrollToPosition(data.position)
    }

    protected fun onSelectedStory(data: OnSelectedStory) {
        newsWithAdsAdapter?.selectNews(data.viewItem, data.position)
        requireView().findViewById<RecyclerView>(ResourceIds.recyclerSection)?.smoothScrollToPosition(data.position)
        // The host gets the full list so it can show the chosen story at that position.
        listener?.showSelectedStory(data.viewItems, data.viewItem, data.sectionName, data.position)
    }

    /**
     * The view model decides which selection state to emit for this position.
     */
    open fun storySelectedFromSwipe(position: Int) {
        regularSectionViewModel.onStorySelected(position)
    }

    private fun selectStory(item: News) {
        // Marks the fragment as no longer in its default state and stores the story as the current
        // item.
        isDefaultState = false
        currentItem = item
    }

    protected fun isLoading(isLoading: Boolean) {
        // Posted to the UI thread so it can be called from any thread.
        activity?.runOnUiThread { requireView().findViewById<SwipeRefreshLayout>(ResourceIds.swipeRefreshLayout)?.isRefreshing = isLoading }
    }

    override fun loadSections() {
        // Loads the section the view model currently holds; reloadSections below reloads it
        // through reload instead.
        regularSectionViewModel.loadCurrent(context)
    }

    override fun reloadSections() {
        regularSectionViewModel.reload(context)
    }

    override val viewModel: SectionViewModel<SectionViewState>
        get() = regularSectionViewModel

    override val state: SectionViewState
        get() = viewModel.state

    override fun disableFlags() {
        listener?.disableFlags()
    }

    /**
     * Percent = offset × 100 / (range − extent). Example: range 5000, extent 1000, offset 2000
     * gives 2000 × 100 / 4000 = 50, which sends "Scroll 50%". Under 25 nothing is sent. When the
     * list fits the screen and offset is 0, 0/0 gives NaN, which matches no branch.
     */
    fun calculateScrollPercentage(appPageLevel: OmnitureService.PageLevel) {

        val recyclerSection = requireView().findViewById<RecyclerView>(ResourceIds.recyclerSection)

        val scrollViewHeight = recyclerSection?.computeVerticalScrollExtent()?.toFloat() ?: 1.0F
        val scrollViewChildHeight = recyclerSection?.computeVerticalScrollOffset()?.toFloat() ?: 1.0F
        val scrollViewHeightTag = recyclerSection?.computeVerticalScrollRange()?.toFloat() ?: 1.0F

        val scrollDifference = (scrollViewChildHeight * 100 / (scrollViewHeightTag - scrollViewHeight))

        when {
            scrollDifference >= PERCENTAGE_25 && scrollDifference < PERCENTAGE_50 -> {
                sendOmnitureParams(appPageLevel, OMNITURE_USER_ACTION_25)
                didSendScroll_100 = false
            }
            scrollDifference >= PERCENTAGE_50 && scrollDifference < PERCENTAGE_75 -> {
                sendOmnitureParams(appPageLevel, OMNITURE_USER_ACTION_50)
                didSendScroll_100 = false
            }
            scrollDifference >= PERCENTAGE_75 && scrollDifference < PERCENTAGE_100 -> {
                sendOmnitureParams(appPageLevel, OMNITURE_USER_ACTION_75)
                didSendScroll_100 = false
            }
            scrollDifference >= PERCENTAGE_100 && !didSendScroll_100 -> {
                sendOmnitureParams(appPageLevel, OMNITURE_USER_ACTION_100)
                didSendScroll_100 = true
            }
        }
    }

    private fun sendOmnitureParams(appPageLevel: OmnitureService.PageLevel, userAction: String) {

        // The section name is normalized by AnalyticsUtils; an empty string is passed as the
        // fourth argument.
        val section = regularSectionViewModel.section?.name ?: ""
        regularSectionViewModel.trackAction(
                requireContext(),
                AnalyticsUtils.normalizeSectionName(section),
                "",
                appPageLevel,
                OMNITURE_ACTION_NAME,
                userAction
        )
    }

    /**
     * Queues the story's byline with its id, or empty strings when either is missing, then records
     * a page view using the application context.
     */
    fun trackStorySelected(selectedStory: News, appNav: String = OmnitureService.AppNav.STORY_TAP.value) {
        regularSectionViewModel.queueStoryByline(selectedStory.id
                ?: "", (activity?.getActivityByline(selectedStory) ?: ""), appNav)
        PageViewTracker.trackStoryView(selectedStory, PhoenixApplication.appContext)
    }

    open fun showSectionContent(data: LoadNewsWithAds) {
        // A null subsection list leaves the spinner as it is; an empty list hides it.
        data.subSections?.let { subsections ->
            if (subsections.isNotEmpty()) {
                requireView().findViewById<Spinner>(ResourceIds.subsectionsSpinner)?.visibility = View.VISIBLE
                subsectionsAdapter?.setSubsections(subsections)
                requireView().findViewById<Spinner>(ResourceIds.subsectionsSpinner)?.setSelection(data.subSectionPosition)
            } else {
                requireView().findViewById<Spinner>(ResourceIds.subsectionsSpinner)?.visibility = View.GONE
            }
        }
        // The list is updated first; the host is told the load finished only when the state
        // carries a section.
        newsWithAdsAdapter?.updateSectionData(data.viewItems)
        data.section?.let { section -> listener?.loadSectionComplete(section, data.viewItems, data.selectedNewsPosition) }
    }

    private fun setUpSubsections() {
        // The adapter starts empty and is filled later by showSectionContent.
        activity?.let { a ->
            subsectionsAdapter = SubsectionsAdapter(a, ArrayList())
            requireView().findViewById<Spinner>(ResourceIds.subsectionsSpinner)?.setPopupBackgroundResource(com.brightcove.player.R.color.white)
            requireView().findViewById<Spinner>(ResourceIds.subsectionsSpinner)?.adapter = subsectionsAdapter
            setSpinnerListener()
            // The drop-down height is limited only on Android M and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setSpinnerDropDownHeight()
            }
        }
    }

    private fun setSpinnerDropDownHeight() {
        subsectionsAdapter?.let { adapter ->
            activity?.let {
                val screenHeight = AndroidCommons.getScreenHeight(it)
                val elementsHeight = AndroidCommons.dimenPx(R.dimen.subsections_spinner_height, it)
                // Example: 12 rows of 120 px give 1440 px; with a 1920 px screen and the spinner
                // at y = 800, the height is cut to 1120 px.
                var dropDownHeight = adapter.count * elementsHeight
                // The popup is read on the calling thread, since Single.just evaluates its
                // argument immediately; only the subscription is scheduled. The trampoline
                // observer runs the height change on the main thread.
                Single.just(getSpinnerPopup())
                        .subscribeOn(RxSchedulers.computation())
                        .observeOn(RxSchedulers.trampoline())
                        .subscribe { popup ->
                            val location = IntArray(2)
                            requireView().findViewById<Spinner>(ResourceIds.subsectionsSpinner)?.getLocationOnScreen(location)
                            val y = location[1]
                            // Keep the drop-down within the screen below the spinner
                            if (dropDownHeight > screenHeight - y) {
                                dropDownHeight = screenHeight - y
                            }
                            popup.height = dropDownHeight
                        }
            }
        }
    }

    private fun setSpinnerListener() {
        // The !! throws if the layout has no subsections spinner.
        requireView().findViewById<Spinner>(ResourceIds.subsectionsSpinner)!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

            override fun onNothingSelected(parent: AdapterView<*>?) {}

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Each selection sends the "view_section" event, stores the position for error
                // recovery, and has the view model load that subsection.
                Apptentive.engage(context, "view_section")
                subsectionsAdapter?.selectedPosition = position
                regularSectionViewModel.selectSubSection(context, position)
            }
        }
    }

    private fun setUpSections() {
        // The adapter starts empty and gets the market timezone, or null if there is none; items
        // arrive through showSectionContent.
        newsWithAdsAdapter = NewsWithAdsAdapter(ArrayList(), regularSectionViewModel.marketTimezone().orNull())
        requireView().findViewById<RecyclerView>(ResourceIds.recyclerSection)?.adapter = newsWithAdsAdapter
        requireView().findViewById<RecyclerView>(ResourceIds.recyclerSection)?.addOnItemTouchListener(onNewsClickListener)
        requireView().findViewById<RecyclerView>(ResourceIds.recyclerSection)?.setHasFixedSize(true)

        context?.let {
            // CenterLayoutManager is set only when both a context and the host listener exist.
            listener?.let { manager ->
                requireView().findViewById<RecyclerView>(ResourceIds.recyclerSection)?.layoutManager = CenterLayoutManager(it, manager, this)
            }
        }
    }

    override fun initSectionItemsView() {
        // Sets up the subsections spinner, then the news list.
        setUpSubsections()
        setUpSections()
    }

    override fun updateTimestamps() {
        // Marks every item as changed and passes the activity as the payload.
        newsWithAdsAdapter?.notifyItemRangeChanged(0, newsWithAdsAdapter?.itemCount ?: 1, activity)
    }
}

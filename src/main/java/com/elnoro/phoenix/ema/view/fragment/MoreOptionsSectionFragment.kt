/*
 * Shows configured "more options" links in a two-column grid and opens them in a custom tab.
 * loadSections asks MoreOptionsSectionViewModel for items. Results come back through stateLiveData
 * as SectionActions, and updateItem passes the item payload to handleData or handleError. The
 * options tree is flattened into list items that share a header object. A tap either opens the
 * link with analytics tracking or, for print_edition entries, starts the view model's e-edition
 * flow. That flow later emits OpenUrlInApp, ResetAction or HandleEEditionError. The isLoading flag
 * stops overlapping loads and is cleared only when UpdateItems arrives.
 */
package com.elnoro.phoenix.ema.view.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import arrow.core.Option
import arrow.core.getOrElse
import com.miamiherald.droid.dolphinsfball.R
import com.elnoro.phoenix.ema.ResourceIds
import com.elnoro.phoenix.ema.domain.MoreOptionsHeaderListItem
import com.elnoro.phoenix.ema.domain.MoreOptionsListItem
import com.elnoro.phoenix.ema.exception.api.ApiException
import com.elnoro.phoenix.ema.services.api.config.model.response.MoreOptionsItem
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.AnalyticsUtils
import com.elnoro.phoenix.ema.util.common.getLogTag
import com.elnoro.phoenix.ema.util.common.handleFragmentResponse
import com.elnoro.phoenix.ema.util.common.logFragmentError
import com.elnoro.phoenix.ema.util.inappbrowser.CustomTabsLauncher
import com.elnoro.phoenix.ema.view.HomeActivity
import com.elnoro.phoenix.ema.view.adapter.RecyclerTouchListener
import com.elnoro.phoenix.ema.view.sectionsrecyclerview.NewsWithAdsAdapter
import com.elnoro.phoenix.ema.view.signin.SignInActivity
import com.elnoro.phoenix.ema.viewmodel.home.HomeViewModel
import com.elnoro.phoenix.ema.viewmodel.sections.HandleEEditionError
import com.elnoro.phoenix.ema.viewmodel.sections.MoreOptionsSectionViewModel
import com.elnoro.phoenix.ema.viewmodel.sections.OpenUrlInApp
import com.elnoro.phoenix.ema.viewmodel.sections.ResetAction
import com.elnoro.phoenix.ema.viewmodel.sections.SectionAction
import com.elnoro.phoenix.ema.viewmodel.sections.SectionViewModel
import com.elnoro.phoenix.ema.viewmodel.sections.SectionViewState
import com.elnoro.phoenix.ema.viewmodel.sections.UpdateItems
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The grid shows two cells per row.
 */
private const val GRID_COLUMNS_COUNT = 2

class MoreOptionsSectionFragment : BaseSectionFragment() {

    /**
     * The host activity must implement this interface. onAttach casts the context to it and throws
     * ClassCastException otherwise.
     */
    interface MoreOptionSectionFragmentListener {
        fun showAds(sectionName: String)
        fun openFromDeeplink(openFromDeeplinks: Boolean)
    }

    private var listener: MoreOptionSectionFragmentListener? = null


    /**
     * Assigned in initSectionItemsView. Both onClick and loadSections read it, so they must not
     * run before that.
     */
    private lateinit var moreOptionsListAdapter: NewsWithAdsAdapter

    private val moreOptionsSectionViewModel: MoreOptionsSectionViewModel by viewModel()
    private val homeViewModel: HomeViewModel by sharedViewModel()

    /**
     * Built lazily on first access from initSectionItemsView. requireView throws if it is reached
     * before the view exists.
     */
    private val onNewsClickListener: RecyclerTouchListener by lazy {
        RecyclerTouchListener(requireContext(), requireView().findViewById<RecyclerView>(ResourceIds.gridSection),
                object : RecyclerTouchListener.ClickListener {
                    override fun onClick(view: View, position: Int) {
                        // Only MoreOptionsListItem rows with a non-null title react. Header rows
                        // fall through and the tap is ignored.
                        val selectedData = moreOptionsListAdapter.getItems()[position]

                        if (selectedData is MoreOptionsListItem) {
                            selectedData.let {
                                it.title?.let {
                                    // The item title serves both as the display name and as the
                                    // analytics page name.
                                    showMoreOptionInBrowser(it, selectedData.url, selectedData.title.orEmpty(), selectedData.type.orEmpty())
                                }

                            }

                        }
                    }

                    override fun onLongClick(view: View, position: Int) {
                    }
                })
    }


    /**
     * A successful payload hides the no-connection indicator before rebuilding the grid.
     */
    private val handleData: (Option<List<MoreOptionsItem>>) -> Unit = {
        requireView().findViewById<View>(ResourceIds.noConnectionItem).visibility = View.GONE
        updateGridView(it)
    }

    /**
     * Every non-null exception is logged to the fragment log. Only ApiException also shows the
     * no-connection indicator and sends a LogEntries error.
     */
    private val handleError: (Exception?) -> Unit = {
        it?.let { ex ->
            logFragmentError(this, getLogTag(), ex.message.toString())
            if (ex is ApiException) {
                requireView().findViewById<View>(ResourceIds.noConnectionItem).visibility = View.VISIBLE
                LogEntriesService.instance.logError(getLogTag(), "Failure to Retrieve Section Data.", it.message.toString())
            }
        }
    }

    /**
     * A ResetAction from the e-edition flow sends the user to sign in. An OpenUrlInApp opens the
     * returned url. A HandleEEditionError is passed to the shared HomeViewModel. Any other action
     * is ignored.
     */
    private fun handleHomeViewData(h: SectionAction) = when (h) {
        is UpdateItems -> updateItem(h)
        ResetAction -> openSignIn()
        is OpenUrlInApp -> openUrl(h.url)
        is HandleEEditionError -> homeViewModel.handleError(h.throwable)
        else -> {
        }
    }

    private fun openSignIn() {
        // The activity starts the sign-in screen, so the result returns to the activity under
        // SIGN_IN_REQUEST_CODE rather than to this fragment.
        activity?.also { act ->
            act.startActivityForResult(SignInActivity.createIntent(act, false), HomeActivity.SIGN_IN_REQUEST_CODE)
        }
    }

    private fun openUrl(url: String) {
        // This clears the loading indicator that the print_edition path turned on before the url
        // arrived. The tab opens with an empty title.
        homeViewModel.setLoadingVisible(false)
        context?.also {
            CustomTabsLauncher.launchUrl(url, it, "")
        }
    }


    fun showMoreOptionInBrowser(name: String, url: String, title: String, type: String) {
        // print_edition entries open no link directly. They show loading and let the view model
        // resolve the url, which arrives later as an OpenUrlInApp action.
        if (type == "print_edition") {
            homeViewModel.setLoadingVisible(true)
            moreOptionsSectionViewModel.observeEEdition()
        } else {
            // Only the exact name "eEdition" is replaced by the app name plus the print-edition
            // string. A name such as "Weather" passes through unchanged.
            val nameFinal =
                when (name) {
                    "eEdition" -> getString(R.string.app_name) + " " + getString(R.string.print_edition)
                    else -> name
                }

            // The section name comes from the fragment arguments and is empty when missing.
            val sectionName = arguments?.getString("section_name_key").orEmpty()

            context?.let {
                // A visitor id is added to the url, and the tap is tracked as an external-link
                // action before the tab opens. Without a context, nothing is tracked or opened.
                val urlWithTrackingId = AnalyticsUtils.appendVisitorId(url)

                val params = hashMapOf(
                    "appnav" to "Navigation"
                )

                moreOptionsSectionViewModel.trackAction(
                    context = it,
                    appSection = sectionName,
                    appPageName = title,
                    appPageLevel = OmnitureService.PageLevel.Section,
                    actionName = "appexternallink",
                    userAction = "External Link",
                    params = params
                )

                CustomTabsLauncher.launchUrl(urlWithTrackingId, it, nameFinal)
            }
        }
    }

    /**
     * The options tree is flattened into grid items. Example: a parent with no sub-items and url,
     * name and type all set gives one item. A parent "Sports" with sub-items A and B gives two
     * items that point to the same "Sports" header; the parent's own url is not used. Any entry
     * missing url, name or type is dropped, and None gives an empty list.
     */
    private fun transformMoreOptionsItemToMoreOptionsListItem(moreOptionsItem: Option<List<MoreOptionsItem>>): List<MoreOptionsListItem> {
        val moreOptionsListItems: MutableList<MoreOptionsListItem> = ArrayList()

        moreOptionsItem.getOrElse { listOf() }.let {
            it.forEach {
                if (it.moreOptionsSubItem.isNullOrEmpty()) {
                    if (it.url != null && it.name != null && it.type != null) {
                        moreOptionsListItems.add(
                            MoreOptionsListItem(
                                url = it.url,
                                title = it.name,
                                type = it.type
                            )
                        )
                    }
                } else {
                    // One header is created per parent and shared by its children. If every child
                    // is dropped, the header appears nowhere.
                    val header = MoreOptionsHeaderListItem(
                        title = it.name
                    )
                    it.moreOptionsSubItem?.forEach { item ->

                        if (item?.url != null && item.name != null && item.type != null) {
                            val optionItem = MoreOptionsListItem(
                                url = item.url,
                                title = item.name,
                                type = item.type
                            )

                            optionItem.header = header
                            moreOptionsListItems.add(optionItem)
                        }

                    }
                }
            }
        }
        return moreOptionsListItems
    }

    private fun updateGridView(moreOptionsItem: Option<List<MoreOptionsItem>>) {
        // When the payload is None, the grid keeps its current items and only an error is logged.
        if (moreOptionsItem.isDefined()) {
            val items = transformMoreOptionsItemToMoreOptionsListItem(moreOptionsItem).toMutableList()
            moreOptionsListAdapter.updateSectionData(items)
        } else {
            LogEntriesService.instance.logError(getLogTag(), "Section Data Was Empty.", "None")
        }
    }


    /**
     * The spinner is stopped and isLoading cleared before the response is handled. Without this,
     * every later loadSections call would be skipped.
     */
    private fun updateItem(h: UpdateItems) {

        requireView().findViewById<SwipeRefreshLayout> (ResourceIds.swipeRefreshLayout)?.let {
            it.isRefreshing = false
        }
        isLoading = false
        handleFragmentResponse(this@MoreOptionsSectionFragment, h.items, handleData, handleError)
    }

    override fun setSubSections() {
        //NOOP
    }

    override fun reloadSections() {
        //NOOP
    }

    override fun loadSections() {
        if (!isLoading) {
                // A subtitle equal to the literal text "null" skips the load entirely and only
                // stops the spinner.
                if (state.subtitle == "null") {
                    activity?.runOnUiThread { requireView().findViewById<SwipeRefreshLayout> (ResourceIds.swipeRefreshLayout)?.let {
                        it.isRefreshing = false
                    } }
                } else {
                    // The flag is set before the request, so calls made before UpdateItems arrives
                    // are ignored.
                    isLoading = true
                    activity?.runOnUiThread {
                        // The spinner is shown only while the grid is empty, so a reload over
                        // existing items runs without it. This runs through runOnUiThread.
                        if (moreOptionsListAdapter.getItems().isEmpty()) requireView().findViewById<SwipeRefreshLayout> (ResourceIds.swipeRefreshLayout)?.let {
                            it.isRefreshing = true
                        }
                    }
                    moreOptionsSectionViewModel.loadMoreOptions()
                }
        }
    }

    /**
     * The state is read from the view model, so the title and subtitle follow the view model's
     * current state.
     */
    override val state: SectionViewState
        get() = viewModel.state

    override fun setUpAds() {
        // Ads are set up for the current state title.
        listener?.showAds(state.title)
    }

    override fun disableFlags() {
        // NOOP
    }

    override fun initSectionItemsView() {
        val data: MutableList<Any> = ArrayList()
        // The adapter starts with an empty mutable list and no timezone. The grid rows are
        // options, not timed news.
        moreOptionsListAdapter = NewsWithAdsAdapter(data, null)
        val layoutManager = GridLayoutManager(activity, GRID_COLUMNS_COUNT)
        requireView().findViewById<RecyclerView> (ResourceIds.gridSection).layoutManager = layoutManager
        // Nested scrolling is off, so the grid does not scroll separately from its surrounding
        // layout.
        requireView().findViewById<RecyclerView> (ResourceIds.gridSection).isNestedScrollingEnabled = false
        requireView().findViewById<RecyclerView> (ResourceIds.gridSection).adapter = moreOptionsListAdapter
        // This first access creates the lazy touch listener, now that the view exists.
        requireView().findViewById<RecyclerView> (ResourceIds.gridSection)?.let { it.addOnItemTouchListener(onNewsClickListener) }
    }

    override fun updateTimestamps() {
        //NoOP
    }

    /**
     * The cast is unchecked. The base class only sees the view model through the shared
     * SectionViewState type.
     */
    @Suppress("UNCHECKED_CAST")
    override val viewModel: SectionViewModel<SectionViewState>
        get() = moreOptionsSectionViewModel as SectionViewModel<SectionViewState>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated view is cached in viewSaved and returned again on later onCreateView calls,
        // so the layout is inflated once per fragment instance.
        if (viewSaved == null) {
            viewSaved = inflater.inflate(R.layout.fragment_more_options_section, container, false)
        }
        return viewSaved
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pull-to-refresh starts disabled. Loading then depends on loadSections calls rather than
        // user swipes.
        requireView().findViewById<SwipeRefreshLayout> (ResourceIds.swipeRefreshLayout).isEnabled = false

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observers are registered in onCreate, with the fragment as lifecycle owner, so they are
        // added once per fragment instance.
        onCreateObservers()
    }

    override fun onCreateObservers() {
        // Nothing is observed if the fragment has no activity at this point.
        activity?.also {
            moreOptionsSectionViewModel.stateLiveData.observe(this, { h ->
                handleHomeViewData(h)
            })
        }
    }

    override fun setupSubSectionsSpinner() {
        // NOOP
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host is stored for showAds and openFromDeeplink calls.
        listener = context as MoreOptionSectionFragmentListener
    }

    override fun setupRefreshLayout() {
        requireView().findViewById<SwipeRefreshLayout> (ResourceIds.swipeRefreshLayout)?.let {
            it.setColorSchemeResources(R.color.blue)
        }
        requireView().findViewById<SwipeRefreshLayout> (ResourceIds.swipeRefreshLayout)
            .setOnRefreshListener {
                // A swipe refreshes through the base class, tracks the section with the REFRESH
                // navigation type and tells the host the screen was not opened from a deep link.
                // The cast to HomeActivity throws under any other host.
                executeRefreshAction()
                (activity as HomeActivity).trackSectionSelected(state.title, OmnitureService.AppNav.REFRESH)
                listener?.openFromDeeplink(false)

            }
    }
}

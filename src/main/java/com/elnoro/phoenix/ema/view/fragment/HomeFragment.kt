/*
 * Shows the home section as a list of news, ads and sticky section headers, driven by
 * HomeSectionViewModel. onCreate starts the first load from the fragment arguments.
 * onCreateObservers routes each state from stateLiveData either to the adapter or to the shared
 * response handlers. Section lists that arrive while an error is shown are checked off the main
 * thread; if they come from the network, the NoConnectionFragment is told to retry. Taps on list
 * rows go either to the host listener (headers) or back to the view model (news).
 */
package com.elnoro.phoenix.ema.view.fragment

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.recyclerview.sticky.StickyHeaderDecoration
import arrow.core.Option
import arrow.core.getOrElse
import com.elnoro.phoenix.ema.ResourceIds
import com.elnoro.phoenix.ema.rx.RxSchedulers
import com.elnoro.phoenix.ema.domain.AdItem
import com.elnoro.phoenix.ema.domain.DataSource
import com.elnoro.phoenix.ema.domain.HomeSection
import com.elnoro.phoenix.ema.domain.MoreSectionItem
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.Section
import com.elnoro.phoenix.ema.domain.StickyHeaderItem
import com.elnoro.phoenix.ema.exception.api.ApiException
import com.elnoro.phoenix.ema.util.common.handleFragmentResponse
import com.elnoro.phoenix.ema.util.ui.CenterLayoutManager
import com.elnoro.phoenix.ema.view.HomeActivity
import com.elnoro.phoenix.ema.view.adapter.RecyclerTouchListener
import com.elnoro.phoenix.ema.view.noconnection.NoConnectionFragment
import com.elnoro.phoenix.ema.view.sectionsrecyclerview.NewsWithAdsAdapter
import com.elnoro.phoenix.ema.viewmodel.sections.HomeSectionViewModel
import com.elnoro.phoenix.ema.viewmodel.sections.LoadNewsWithAds
import com.elnoro.phoenix.ema.viewmodel.sections.HomeSectionState
import com.elnoro.phoenix.ema.viewmodel.sections.IsLoading
import com.elnoro.phoenix.ema.viewmodel.sections.OnSelectedStory
import com.elnoro.phoenix.ema.viewmodel.sections.OnSelectedStoryFromSwipe
import com.elnoro.phoenix.ema.viewmodel.sections.RegularSectionState
import com.elnoro.phoenix.ema.viewmodel.sections.SectionViewModel
import com.elnoro.phoenix.ema.viewmodel.sections.SectionViewState
import io.reactivex.Single
import org.koin.androidx.viewmodel.ext.android.viewModel

class HomeFragment : SectionFragment() {

    /**
     * The home list starts one row further down than the base class.
     */
    override val MINIMUM_LIST_POSITION = 1

    /**
     * The base class reads its view model through this property, so base-class calls reach the
     * home-specific view model.
     */
    override val viewModel: SectionViewModel<SectionViewState>
        get() = homeSectionViewModel

    override fun showSectionContent(data: LoadNewsWithAds) {
        // The adapter is refreshed before the host is told. The host is only notified when the
        // state carries a section, along with the selected news position.
        newsWithAdsAdapter?.updateSectionData(data.viewItems)
        data.section?.let { section ->
            listener?.loadSectionComplete(section, data.viewItems, data.selectedNewsPosition)
        }
    }

    override fun setUpAds() {
        // The ads are set up with an empty section name when the view model has no section yet.
        listener?.setUpAds(homeSectionViewModel.section?.name ?: "")
    }

    override fun storySelectedFromSwipe(position: Int) {
        homeSectionViewModel.onSwipeSelected(position)
    }

    override fun initSectionItemsView() {
        // The adapter starts empty. It receives the market timezone, or null when the view model
        // returns none; rows fill in later through showSectionContent.
        newsWithAdsAdapter = NewsWithAdsAdapter(ArrayList(), homeSectionViewModel.marketTimezone().orNull())
        view?.findViewById<RecyclerView?>(ResourceIds.recyclerSection)?.apply {
            adapter = newsWithAdsAdapter
            addOnItemTouchListener(onNewsClickListener)
            setHasFixedSize(true)
        }
        // The centering layout manager is installed only when both a context and a host listener
        // exist. Without them the RecyclerView keeps whatever layout manager it already has.
        context?.let { context ->
            listener?.let {
                view?.findViewById<RecyclerView?>(ResourceIds.recyclerSection)?.layoutManager =
                    CenterLayoutManager(
                        context,
                        it,
                        this@HomeFragment
                    )
            }
        }
        // Sticky section headers on top of the list
        StickyHeaderDecoration(newsWithAdsAdapter).apply {
            // The decoration is bound to the same RecyclerView as the adapter, so headers stick
            // over the rows it draws.
            setRecyclerView(view?.findViewById<RecyclerView>(ResourceIds.recyclerSection))
        }
    }

    override fun loadSections() = homeSectionViewModel.loadCurrent(context)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The refresh flag is raised before the first load starts, so the base class treats the
        // initial fetch as an ongoing refresh.
        isRefreshing = true
        // The arguments are the bundle built in getInstance, holding the section id, name and url.
        homeSectionViewModel.loadInitial(arguments)
    }

    override fun onCreateObservers() {
        // The fragment is the lifecycle owner, so states are only delivered while it is started.
        // Single-section and home-section results share handleError but use different success
        // handlers.
        homeSectionViewModel.stateLiveData.observe(this, Observer { section ->
            when (section) {
                is LoadNewsWithAds -> showSectionContent(section)
                is OnSelectedStory -> onSelectedStory(section)
                is OnSelectedStoryFromSwipe -> onSelectedStoryFromSwipe(section)
                is IsLoading -> isLoading(section.isLoading)
                is RegularSectionState -> handleFragmentResponse(
                    this,
                    section.section,
                    handleGetSectionById,
                    handleError
                )
                is HomeSectionState -> handleFragmentResponse(
                    this,
                    section.sectionResult(),
                    handleGetHomeSections,
                    handleError
                )
            }
        })
    }

    override fun reloadSections() = homeSectionViewModel.reload(context)

    /**
     * The decision is made on the computation scheduler with an empty list standing in for None.
     * The result is then handled on the trampoline scheduler. Each emission builds a new
     * subscription whose Disposable is not kept.
     */
    private val handleGetHomeSections: (Option<List<Section>>) -> Unit = { listOfSection ->
        Single.just(shouldHideErrorDisplay(listOfSection.getOrElse { listOf() }))
            .subscribeOn(RxSchedulers.computation())
            .observeOn(RxSchedulers.trampoline())
            .subscribe { shouldHideError ->
                if (shouldHideError) {
                    (activity as? HomeActivity)
                        ?.also { listener?.onLoadSectionSuccess() }
                        ?.also { isErrorDisplaying = false }
                        ?.supportFragmentManager
                        ?.let {
                            (it.findFragmentById(ResourceIds.noConnectionFragment) as NoConnectionFragment).onRetry()
                        }
                }
            }
    }

    /**
     * Returns false when the no-connection view model does not report [hasNoConnection].
     * Otherwise, while an error is displayed, returns false if any section was loaded from
     * the network, and true in every other case.
     */
    private fun shouldHideErrorDisplay(sections: List<Section>): Boolean {
        // A missing HomeActivity or fragment manager still flows into the cast to
        // NoConnectionFragment, so the fragment with that id must exist. Otherwise the cast
        // throws.
        return (activity as? HomeActivity)
            ?.supportFragmentManager
            ?.findFragmentById(ResourceIds.noConnectionFragment)
            .let { !(it as NoConnectionFragment).viewModel.isConnected }
            .let { noConnection ->
                when {
                    !noConnection -> false
                    // Example: sections loaded as [CACHE, NETWORK] give [false, true]. Filtering
                    // leaves [true], which is not empty, so this returns false. All-cache sections
                    // give true.
                    isErrorDisplaying -> sections.map { it.dataSource == DataSource.NETWORK }
                        .filter { it }.isEmpty()
                    else -> true
                }
            }
    }

    /**
     * No-network API errors and all non-API exceptions are ignored here. Only the other
     * ApiException cases show the error display and set isErrorDisplaying, which
     * shouldHideErrorDisplay later reads.
     */
    private val handleError: (Exception) -> Unit = { e ->
        if (e is ApiException && e !is ApiException.NoNetworkConnectionException) {
            listener?.showErrorDisplay(e, homeSectionViewModel.section?.name ?: "")
            isErrorDisplaying = true
        }
    }

    private fun showError(section: Section) {
        retry(section.sectionId ?: "", section.name ?: "", section.url)
        handleError(ApiException.TimeOutException())
    }

    private fun retry(sectionId: String, sectionName: String, sectionUrl: String?) =
        homeSectionViewModel.loadSectionById(context, sectionId, sectionName, sectionUrl.orEmpty())

    /**
     * Created lazily on first use, which happens in initSectionItemsView. The view must exist by
     * then, or view!! throws.
     */
    private val onNewsClickListener: RecyclerTouchListener by lazy {
        RecyclerTouchListener(requireContext(), view!!.findViewById<RecyclerView>(ResourceIds.recyclerSection), object :
            RecyclerTouchListener.ClickListener {

            override fun onClick(view: View, position: Int) {
                if (position == RecyclerView.NO_POSITION) return
                // The item type picks the action. Headers and "more" rows report their title, or
                // an empty string, to the host. News passes its adapter position to the view
                // model. Ads do nothing.
                when (newsWithAdsAdapter?.getItems()?.get(position)) {
                    is StickyHeaderItem -> (newsWithAdsAdapter?.getItems()?.get(position) as StickyHeaderItem).also {
                        listener?.tapSectionHeader(it.title.orEmpty())
                    }
                    is MoreSectionItem -> (newsWithAdsAdapter?.getItems()?.get(position) as MoreSectionItem).also {
                        listener?.tapSectionHeader(it.title.orEmpty())
                    }
                    is News -> homeSectionViewModel.onStorySelected(position)
                    is AdItem -> {
                    }
                }
            }

            override fun onLongClick(view: View, position: Int) {

            }
        })
    }

    internal val homeSectionViewModel: HomeSectionViewModel by viewModel()

    companion object {
        // The id, name and url are stored under string keys that the view model reads in onCreate
        // through loadInitial.
        fun getInstance(section: HomeSection): HomeFragment {
            val sectionFragment = HomeFragment()
            val arguments = Bundle()
            arguments.apply { putString("section_id_key", section.sectionId) }
                .apply { putString("section_name_key", section.name) }
                .apply { putString("section_url_key", section.url) }
            sectionFragment.arguments = arguments
            return sectionFragment
        }
    }
}

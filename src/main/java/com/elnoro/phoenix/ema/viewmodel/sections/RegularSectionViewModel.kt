/*
 * Loads a section's stories and the ads config together, appends one ad item to the story list,
 * and publishes loading flags, results and story selections through stateLiveData. loadInitial has
 * to run first: initContent resolves the section and its sub-sections from the "section_name_key"
 * argument, and until then loadCurrent and reload find nothing to load. The selected position
 * survives reloads and is reapplied to each new list, while selectSubSection resets it to 0. All
 * subscriptions go into one CompositeDisposable, which onCleared disposes after clearing this
 * section's cached ads.
 */
package com.elnoro.phoenix.ema.viewmodel.sections

import android.app.Application
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import arrow.core.Try
import arrow.core.getOrElse
import arrow.core.toOption
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.domain.AdItem
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.RegularSection
import com.elnoro.phoenix.ema.domain.Section
import com.elnoro.phoenix.ema.services.AdViewCache
import com.elnoro.phoenix.ema.services.ConfigService
import com.elnoro.phoenix.ema.services.NewsService
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.getLogTag
import com.elnoro.phoenix.ema.util.common.isViewModelTablet
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import org.reactivestreams.Publisher
import java.util.concurrent.TimeUnit
import javax.inject.Inject

open class RegularSectionViewModel @Inject constructor(
    private val newsService: NewsService,
    sectionService: ConfigService,
    private val omnitureService: OmnitureService,
    private val sectionAds: AdViewCache,
    application: Application
) : SectionViewModel<SectionViewState>(application, sectionService) {
    /**
     * Looked up in PhoenixApplication.sections by initContent, and stays null until then or if no
     * entry matches.
     */
    var section: Section? = null
        private set
    /**
     * Empty when the section is not a RegularSection or has fewer than two sub-sections; null
     * before initContent.
     */
    private var subSections: List<RegularSection>? = null
    /**
     * Set by selectSubSection, and takes priority over section in loadCurrentSection.
     */
    private var subSection: Section? = null
    private var subSectionPosition: Int = 0

    /**
     * Last published result; while it is non-null, loadInitial republishes it instead of
     * reinitialising.
     */
    var loadNewsWithAds: LoadNewsWithAds? = null

    override val state: RegularSectionState = RegularSectionState()

    var selectedNews: News? = null
    var selectedNewsPosition: Int = 0
        private set

    /**
     * The index counts every view item, ads included, and only News items get their isSelected
     * flag changed; mapIndexed is run just for this side effect.
     */
    private fun updateSelection(position: Int) {
        this.selectedNewsPosition = position
        loadNewsWithAds?.viewItems?.mapIndexed { index, item ->
            if (item is News) {
                item.isSelected = index == position
            }
        }
    }


    protected val disposables: CompositeDisposable = CompositeDisposable()

    val stateLiveData: MutableLiveData<SectionViewState> = MutableLiveData()

    /**
     * Handle of the latest loadSection subscription, so a new load can drop the previous one.
     */
    private var sectionLoad: Disposable? = null

    override fun onCleared() {
        // Cached ads are keyed by the title, so they are cleared while the title is still set.
        sectionAds.clearSection(state.title)
        disposables.dispose()

        super.onCleared()
    }

    private fun initContent(arguments: Bundle?) {
        val sectionName = arguments?.getString("section_name_key") ?: ""
        state.title = sectionName
        section = PhoenixApplication.sections[sectionName]
        section?.let {
            subSections = if (it is RegularSection) {
                // A null list becomes None and then an empty list, and a single sub-section fails
                // the filter, so it also becomes empty.
                it.subSections.toOption().filter { result -> result.size > 1 }.getOrElse { emptyList<RegularSection>() }
            } else {
                emptyList<RegularSection>()
            }
        }
    }

    /**
     * combineLatest emits once both the fetch and the ads config have emitted, and again whenever
     * either one emits, rebuilding the list each time; ads errors are already mapped to an empty
     * Ads by loadAds.
     */
    open fun loadSection(context: Context?, section: Section) {
        stateLiveData.setValue(IsLoading(true))
        // CompositeDisposable.remove also disposes the handle, so a result from an earlier load
        // can no longer arrive.
        sectionLoad?.let { disposables.remove(it) }
        disposables.add(
            Flowable.combineLatest(
                newsService.fetchSection(
                    section.sectionId.orEmpty(),
                    section.name.orEmpty(),
                    section.url
                ),
                loadAds(),
                BiFunction<Section, Ads?, Pair<Section, List<Any>>> { section, ads ->
                    section to addAds(context, section.news.toMutableList<Any>(), ads)
                }
            )
                .subscribe(Consumer {
                    (it.second.getOrNull(selectedNewsPosition) as? News)?.let { news ->
                        news.isSelected = true
                        // Reapplies the kept position to the new list, for example index 3 stays
                        // highlighted if the new item at 3 is News; otherwise selectedNews keeps
                        // its previous value.
                        selectedNews = news
                    }
                    // Uses the property this.section, the parent, even when a sub-section was
                    // loaded.
                    loadNewsWithAds = LoadNewsWithAds(this.section, viewItems = it.second, dataSource = it.first.dataSource, subSections = subSections, subSectionPosition = subSectionPosition, selectedNews = selectedNews, selectedNewsPosition = selectedNewsPosition)
                    stateLiveData.setValue(loadNewsWithAds)
                    stateLiveData.setValue(IsLoading(false))
                },
                Consumer {
                    stateLiveData.setValue(IsLoading(false))
                    // postValue is delivered later on the main thread, so this error state arrives
                    // after the IsLoading(false) set just above.
                    stateLiveData.postValue(state.withSection(Try.raiseError(it)))
                }
                ).also { sectionLoad = it }
        )
    }

    /**
     * Fetches by explicit id, name and url with retries; the subscription is not stored in
     * sectionLoad, so a later load does not cancel it.
     */
    fun loadSectionById(context: Context?, id: String, name: String, url: String) {
        stateLiveData.setValue(IsLoading(true))
        disposables.add(
            Flowable.combineLatest(
                newsService.fetchSection(
                    id,
                    name,
                    url
                ).retryWhen(RetryWithDelay),
                loadAds(),
                BiFunction<Section, Ads?, Pair<Section, List<Any>>> { section, ads ->
                    section to addAds(context, section.news.toMutableList<Any>(), ads)
                }
            )
                .subscribe(Consumer {
                    (it.second.getOrNull(selectedNewsPosition) as? News)?.let { news ->
                        news.isSelected = true
                        selectedNews = news
                    }
                    loadNewsWithAds = LoadNewsWithAds(section, viewItems = it.second, dataSource = it.first.dataSource, subSections = subSections, subSectionPosition = subSectionPosition, selectedNews = selectedNews, selectedNewsPosition = selectedNewsPosition)
                    stateLiveData.setValue(loadNewsWithAds)
                    stateLiveData.setValue(IsLoading(false))
                },
                Consumer {
                    stateLiveData.postValue(state.withSection(Try.raiseError(it)))
                }
                )
        )
    }

    /**
     * Resubscribes to the fetch 10 seconds after each error, with no limit on attempts, so fetch
     * errors never reach the error consumer.
     */
    object RetryWithDelay: Function<Flowable<Throwable>, Publisher<*>> {
        override fun apply(error: Flowable<Throwable>) = error.flatMap(RetryDelay)

        object RetryDelay: Function<Throwable, Flowable<Long>> {
            // The timer emits a single value, and that value triggers the resubscription; the
            // throwable itself is ignored.
            override fun apply(it: Throwable): Flowable<Long> {
                return Flowable.timer(10, TimeUnit.SECONDS)
            }
        }
    }

    /**
     * Position must be within viewItems or get throws; a non-News item such as the ad updates the
     * flags but emits no event.
     */
    fun onSwipeSelected(position: Int) {
        updateSelection(position)

        loadNewsWithAds?.viewItems?.get(position)?.let {
            if (it is News) {
                selectedNews = it
                stateLiveData.setValue(OnSelectedStoryFromSwipe(it, position))
            }
        }
    }

    /**
     * Sends the full list, ads included, with the parent section's name, or an empty name if it is
     * unset.
     */
    fun onStorySelected(position: Int) {
        updateSelection(position)

        loadNewsWithAds?.viewItems?.get(position)?.let {
            if (it is News) {
                selectedNews = it
                stateLiveData.setValue(OnSelectedStory(loadNewsWithAds?.viewItems.orEmpty(), this.section?.name.orEmpty(), it, position))
            }
        }
    }

    /**
     * Mutates and returns the same list, for example [n1, n2] becomes [n1, n2, ad]; an empty list
     * gets no ad and only logs.
     */
    private fun addAds(context: Context?, newsSection: MutableList<Any>, ads: Ads?): List<Any> {
        // Only add ads if we have a list of stories that doesn't already end with an ad.
        if (newsSection.isNotEmpty() && newsSection.last() !is AdItem) {
            // With section null the id interpolates as "adnull"; the item is added even when
            // context is null and the ad itself is not loaded.
            newsSection.add(AdItem("ad${section?.sectionId}", ads?.enabled, 1, state.title))
            context?.let { loadAd(it, ads) }
        } else {
            LogEntriesService.instance.logError(getLogTag(), "Section Data Was Empty.", "None")
        }
        return newsSection
    }

    fun reload(context: Context?) {
        loadCurrent(context)
    }

    private fun loadAd(context: Context, ads: Ads?) {
        sectionAds.loadAd(state.title, 1, context, ads, isViewModelTablet())
    }

    fun loadCurrent(context: Context?) {
        loadCurrentSection(context)
    }

    /**
     * Loads the chosen sub-section if there is one, otherwise the parent section, and does nothing
     * if both are null.
     */
    fun loadCurrentSection(context: Context?) {
        subSection?.let {
            loadSection(context, it)
        } ?: run {
            section?.let { section -> loadSection(context, section) }
        }
    }

    fun queueStoryByline(id: String, currentNew: String, appNav: String)  {
        omnitureService.queueStoryByline(id, currentNew, appNav)
    }

    fun trackAction(context: Context, sectionName: String, appPageName: String, appPageLevel: OmnitureService.PageLevel, actionName: String, userAction: String) {
        omnitureService.trackAction(context, sectionName, appPageName, appPageLevel, actionName, userAction)
    }

    /**
     * A non-null previous result means the view model already loaded, so the result is replayed
     * rather than looked up again.
     */
    fun loadInitial(arguments: Bundle?) {
        if(loadNewsWithAds == null) {
            initContent(arguments)
        } else {
            stateLiveData.setValue(loadNewsWithAds)
        }
    }

    fun selectSubSection(context: Context?, position: Int) {
        // Ignores any sub-section whose name equals the parent section's name, and leaves the
        // current subSection unchanged.
        if (section?.name == subSections?.get(position)?.name.toString()) {
            return
        }
        subSectionPosition = position
        subSection = subSections?.get(position)
        // Clears the selection, so the new list highlights its first item if it is News.
        selectedNews = null
        selectedNewsPosition = 0
        loadCurrentSection(context)
    }

}

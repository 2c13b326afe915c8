/*
 * Builds the home screen's flat item list by loading the home section config, turning it into news
 * sections through NewsService, and combining those with ad settings. loadSection runs the flow
 * and stores the received HomeSection, which orderSections then reads to order sections by its API
 * list. buildItems walks the ordered sections and emits, for each non-empty one, a sticky header,
 * its stories, a more link and an ad slot. Results reach observers through stateLiveData in a
 * fixed order: the loaded list, then a HomeSectionState, then loading false.
 */
package com.elnoro.phoenix.ema.viewmodel.sections

import android.app.Application
import android.content.Context
import android.util.SparseArray
import arrow.core.Option
import arrow.core.Some
import arrow.core.Try
import com.google.android.gms.ads.Correlator
import com.elnoro.phoenix.ema.domain.AdItem
import com.elnoro.phoenix.ema.domain.DataSource
import com.elnoro.phoenix.ema.domain.HomeSection
import com.elnoro.phoenix.ema.domain.MoreSectionItem
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.NewsType
import com.elnoro.phoenix.ema.domain.Section
import com.elnoro.phoenix.ema.domain.SimpleItem
import com.elnoro.phoenix.ema.domain.StickyHeaderItem
import com.elnoro.phoenix.ema.services.AdViewCache
import com.elnoro.phoenix.ema.services.ConfigService
import com.elnoro.phoenix.ema.services.NewsService
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.isViewModelTablet
import io.reactivex.Flowable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import org.reactivestreams.Publisher
import com.miamiherald.droid.dolphinsfball.R

class HomeSectionViewModel(
    private val newsService: NewsService,
    omnitureService: OmnitureService,
    sectionService: ConfigService,
    private val sectionAds: AdViewCache,
    application: Application

) : RegularSectionViewModel(newsService, sectionService, omnitureService, sectionAds, application) {

    /**
     * Null until the first home section is emitted in loadSection. While it is null, orderSections
     * keeps only the top story sections.
     */
    private var homeSection: HomeSection? = null

    /**
     * Ad position index mapped to a targeting key and passed to sectionAds.loadAd. It is filled
     * once in init, for indexes 1 to 6.
     */
    private var adTargetingKeys: SparseArray<String>? = null

    init {
        initAdTargetingKeys()
    }

    /**
     * Requires a non-empty news list, because first() throws on an empty one; buildItems only
     * calls this for non-empty sections. A top story section promotes its first story that has a
     * thumbnail. Any other section upgrades its lead story to an image cell, unless that story is
     * a video cell or has a blank thumbnail.
     */
    private fun applyNewsTypes(section: Section) {
        if (section.name.orEmpty().startsWith("Top Story")) {
            section.news.find { !it.thumbnail.isBlank() }?.newsType =
                NewsType.TOP_STORY_CELL
        } else {
            val news = section.news.first()
            if (news.newsType.name != NewsType.VIDEO_STORY_CELL.name
                && !news.thumbnail.isBlank()) {
                news.newsType = NewsType.IMAGE_STORY_CELL
            }
        }
    }

    private fun loadHomeSection(): Flowable<HomeSection> {
        return sectionService.getHomeSection()
    }

    private fun initAdTargetingKeys() {
        adTargetingKeys = SparseArray()
        adTargetingKeys?.append(1, "b")
        adTargetingKeys?.append(2, "c")
        adTargetingKeys?.append(3, "e")
        adTargetingKeys?.append(4, "f")
        adTargetingKeys?.append(5, "g")
        adTargetingKeys?.append(6, "h")
    }

    fun setHomeSection(homeSection: HomeSection) {
        this.homeSection = homeSection
    }

    /**
     * combineLatest emits only after both the sections and the ads have emitted at least once. Any
     * later emission from either one rebuilds the whole item list.
     */
    override fun loadSection(context: Context?, section: Section) {
        stateLiveData.value = IsLoading(true)
        disposables.add(Flowable.combineLatest(
            // Errors wait for the sections built so far: offline, the cached home section still
            // shows its cached stories after the config refresh fails.
            loadHomeSection().flatMap(Function<HomeSection, Publisher<List<Section>>> { homeSection ->
                setHomeSection(homeSection)
                newsService.buildHomeSections(homeSection)
            }, true), loadAds(), BiFunction { sectionList: List<Section>, ads: Ads ->
                sectionList to buildItems(context, sectionList, ads)
            }).subscribe({ pair ->
                    val second = pair.second
                    // selectedNewsPosition indexes the flattened list. If that slot is out of
                    // range, or holds a header, more item or ad, selectedNews keeps its previous
                    // value.
                    val news = second.getOrNull(selectedNewsPosition) as? News
                    news?.isSelected = true
                    news?.let { item -> selectedNews = item }

                    loadNewsWithAds = LoadNewsWithAds(this.section, null, second.toMutableList(),
                        DataSource.NETWORK, null, 0, selectedNews, selectedNewsPosition)
                    stateLiveData.value = loadNewsWithAds
                    // The loaded sections are sent before loading ends. On failure, only the
                    // failed result is sent, with no separate loading-false event.
                    stateLiveData.value = HomeSectionState(Option.fromNullable(homeSection), Try.just(Some(pair.first)))
                    stateLiveData.value = IsLoading(false)
            }, {
                    error ->
                stateLiveData.postValue(HomeSectionState(section = Try.raiseError(error)))
        }))
    }

    private fun findSectionByName(list: List<Section>, section: Section): Option<Section> {
        // This is a prefix match, so an API entry named "Sports" would also pick up a section
        // named "Sports Extra". Only the first matching section in list is returned.
        return Option.fromNullable(list.find { it.name.orEmpty().startsWith(section.name.orEmpty()) })
    }

    private fun buildItems(context: Context?, list: List<Section>?, ads: Ads?): List<Any> {
        val items = mutableListOf<Any>()
        list?.let {
            val orderedSections = orderSections(it)

            // One Correlator is shared by every ad slot requested in a single build.
            val correlator = Correlator()
            // Only the first header that is actually shown is marked as first
            var isFirstHeader = true
            // index counts every ordered section, including skipped empty ones, so ad indexes can
            // have gaps. For example, sections [Top Story, empty, Local] give ads at indexes 0 and
            // 2.
            for ((index, section) in orderedSections.withIndex()) {
                if (section.news.isNotEmpty()) {
                    if (!isTopStory(section)) {
                        val item: SimpleItem = StickyHeaderItem(section.name)
                        if (isFirstHeader) {
                            item.setFirst(true)
                            isFirstHeader = false
                        }
                        items.add(item)
                    }

                    applyNewsTypes(section)

                    items.addAll(section.news)

                    addMoreItem(items, section)

                    // An ad slot follows every non-empty section, including top story sections,
                    // which get no header and no more item.
                    addAdItem(context, ads, items, index, correlator)
                }
            }
        }

        return items
    }

    // Top stories first, then the sections in the order of the home section's API list
    private fun orderSections(list: List<Section>): List<Section> {
        val orderedSections = mutableListOf<Section>()
        val topStories: MutableList<Section> = ArrayList()

        for (section in list) {
            if (section.name.orEmpty().startsWith("Top Story")) {
                topStories.add(section)
            }
        }
        orderedSections.addAll(topStories)

        // Sections that neither start with "Top Story" nor match an API entry are dropped. A
        // section matched by two API entries, or matched both as a top story and by the API list,
        // is added more than once.
        for (apiSection in homeSection?.apiList.orEmpty()) {
            findSectionByName(list, apiSection).map { matchingSection -> orderedSections.add(matchingSection) }
        }

        return orderedSections.toList()
    }

    private fun addMoreItem(list: MutableList<Any>, section: Section) {
        if (!isTopStory(section)) {
            list.add(MoreSectionItem(getString(
                R.string.more_stories_item, section.name ?: "")))
        }
    }

    private fun isTopStory(section: Section): Boolean {
        return section.name.orEmpty().startsWith("Top Story")
    }

    private fun addAdItem(
        context: Context?,
        ads: Ads?,
        list: MutableList<Any>,
        index: Int,
        correlator: Correlator
    ) {

        // Uses the view model's current section name, not the name of the section being iterated,
        // so every ad in one build carries the same name.
        val sectionName: String = this.section?.name ?: ""

        list.add(
            AdItem("ad", ads?.enabled, index, sectionName)
        )

        loadAds(context, ads, index, correlator)
    }

    /**
     * Without a context, the AdItem is still added to the list but no ad is requested for it.
     */
    private fun loadAds(context: Context?, ads: Ads?, index: Int, correlator: Correlator) {
        context?.let {
            val sectionName = this.section?.name ?: ""
            sectionAds.loadAd(
                sectionName, index, it, ads, isViewModelTablet(), adTargetingKeys, correlator
            )
        }
    }
}

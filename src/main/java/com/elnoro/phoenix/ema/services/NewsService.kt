/*
 * Turns section, story, photo gallery and share data from injected repositories into domain
 * objects for the UI. The home screen path goes from buildHomeSections to a connectivity check,
 * then to per-section loads from either the database or the network, and then into a running list
 * built by scan. That list is pushed through one processor held in the companion object and shared
 * by every instance. Section and story mappings join a one-shot paid check, which combines the
 * signed-in user's subscription with billing purchases, so each News gets a lock flag. Network
 * results are saved through the command repository as they arrive, so offline loads can read them
 * later.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.Option
import arrow.core.getOrElse
import arrow.core.toOption
import com.android.billingclient.api.Purchase
import com.jalvivo.rxbilling.client.RxBilling
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.domain.DataSource
import com.elnoro.phoenix.ema.domain.HomeSection
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.NewsType
import com.elnoro.phoenix.ema.domain.RegularSection
import com.elnoro.phoenix.ema.domain.Section
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.rx.RxSchedulers
import com.elnoro.phoenix.ema.rx.onErrorDelay
import com.elnoro.phoenix.ema.repository.facebook.FacebookRepository
import com.elnoro.phoenix.ema.repository.info.InfoRepository
import com.elnoro.phoenix.ema.repository.info.ServerSectionDatabaseRepository
import com.elnoro.phoenix.ema.repository.info.ServerSectionDatabaseRepositoryCommand
import com.elnoro.phoenix.ema.repository.story.StoryReadRepository
import com.elnoro.phoenix.ema.services.api.commons.model.FacebookGraphShare
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.services.api.commons.model.NewsAPI
import com.elnoro.phoenix.ema.services.api.commons.model.SingleAuthor
import com.elnoro.phoenix.ema.services.api.commons.model.WritersItem
import com.elnoro.phoenix.ema.services.api.info.model.response.APIPhotoGalleryResponse
import com.elnoro.phoenix.ema.services.api.info.model.response.APISectionResponse
import com.elnoro.phoenix.ema.services.api.info.model.response.APISourcesResponse
import com.elnoro.phoenix.ema.services.api.info.model.response.FacebookGraphResponse
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.processors.FlowableProcessor
import io.reactivex.processors.PublishProcessor
import org.koin.core.KoinComponent
import org.koin.core.inject
import java.util.concurrent.TimeUnit

/**
 * Dependencies are resolved lazily through Koin's inject delegates on first access.
 */
class NewsService : KoinComponent {

    /**
     * This repository is the network-side reader: sources, single stories, galleries and sections
     * are loaded through it.
     */
    private val serverSectionRepositoryQuery by inject<InfoRepository>()
    private val facebookRepository by inject<FacebookRepository>()
    private val serverSectionDatabaseRepository by inject<ServerSectionDatabaseRepository>()
    private val serverSectionRepositoryCommand by inject<ServerSectionDatabaseRepositoryCommand>()
    private val storyRepository by inject<StoryReadRepository>()
    private val userService by inject<UserSessionService>()
    private val rxBilling by inject<RxBilling>()

    companion object {
        // The processor is static, so all instances and callers share it. It is a var so
        // buildHomeSections can swap in a fresh one. toSerialized lets onNext and onError be
        // called safely from different threads.
        private var sections: FlowableProcessor<List<Section>> =
            PublishProcessor.create<List<Section>>().toSerialized()
        // Returns whichever processor is current; a reference taken before a swap still points at
        // the old one.
        fun sections() = sections
    }

    private object SectionsSubscriber : Consumer<List<Section>> {
        override fun accept(data: List<Section>) {
            // With no subscriber the list is dropped, since a PublishProcessor keeps nothing for
            // later subscribers.
            if (sections.hasSubscribers()) sections.onNext(data)
        }
    }

    private object ErrorSubscriber : Consumer<Throwable> {
        override fun accept(error: Throwable) {
            // onError terminates the processor, which currentSubject detects on the next build;
            // with no subscriber the error is ignored and the processor stays usable.
            if (sections.hasSubscribers()) sections.onError(error)
        }
    }

    private object EmptyPurchasesOnError : Function<Throwable, List<Purchase>> {
        /**
         * A failed billing query counts as having no purchases, so the paid check then depends
         * only on the user.
         */
        override fun apply(t: Throwable) = emptyList<Purchase>()
    }

    private object SubscriptionChecker :
        BiFunction<Option<User>, List<Purchase>, Boolean> {
        override fun apply(user: Option<User>, purchases: List<Purchase>): Boolean {
            // Elvis binds tighter than ||, so this is (subscription or false) || purchases.
            // Example: no user but one purchase gives true; a user without a subscription and no
            // purchases gives false.
            return user.orNull()?.hasActiveSubscription() ?: false || purchases.isNotEmpty()
        }

    }

    /**
     * Used as the scan accumulator: sections A then B produce [], [A], [A, B].
     */
    private val sectionsCombiner =
        BiFunction<List<Section>, Section, List<Section>> { t1, t2 -> t1.addSection(t2) }

    private object FallbackToEmptySection : Function<Throwable, APISectionResponse> {
        override fun apply(error: Throwable): APISectionResponse {
            // Supplies an empty response tagged LOCAL so a failed network section still maps to an
            // empty section.
            return APISectionResponse(listOf(), DataSource.LOCAL)
        }
    }

    private object NewsApiExtractor : Function<APISourcesResponse, NewsAPI> {

        /**
         * first() throws on empty content, which becomes an error on the stream.
         */
        override fun apply(response: APISourcesResponse) = response.content.first()

    }

    private object NewsApiListExtractor : Function<APISourcesResponse, List<NewsAPI>> {
        override fun apply(response: APISourcesResponse) = response.content
    }

    private object LeadItemsExtractor : Function<APIPhotoGalleryResponse, List<LeadItem>> {
        /**
         * Takes the photos of the first gallery only; empty content fails the stream the same way.
         */
        override fun apply(response: APIPhotoGalleryResponse) = response.content.first().galleryPhotos
    }

    private object FacebookShareExtractor : Function<FacebookGraphResponse, FacebookGraphShare> {
        override fun apply(response: FacebookGraphResponse) = response.share
    }

    /**
     * Passed to onErrorDelay in both fetchPhotoGallery and fetchNetworkSection, not only for
     * galleries.
     */
    private val photoGalleryTimeoutMillis = 5000L
    /**
     * Fallback for null story counts in HomeSection and for sections without their own
     * numberOfStories.
     */
    private val defaultStoriesShown = 1

    /**
     * Swaps the processor if it has failed, starts the home pipeline, and returns the processor to
     * subscribe to. Emissions go to subscribers on the UI scheduler. scan seeds with an empty
     * list, and distinctUntilChanged drops a list equal to the previous one. The subscription
     * handle is not kept, so the pipeline runs until it completes or errors.
     */
    fun buildHomeSections(homeSection: HomeSection): FlowableProcessor<List<Section>> {
        NewsService.sections = currentSubject()
        buildHomeSectionsFlowable(homeSection)
            .scan(listOf<Section>(), sectionsCombiner)
            .subscribeOn(RxSchedulers.io())
            .distinctUntilChanged()
            .observeOn(RxSchedulers.ui())
            .subscribe(SectionsSubscriber, ErrorSubscriber)
        return NewsService.sections
    }

    fun fetchSources(sourcesUrl: String): Flowable<List<NewsAPI>> {
        // cache() makes later subscribers of the returned Flowable share one load and replay its
        // results.
        return serverSectionRepositoryQuery.loadSources(sourcesUrl)
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.computation())
            .map(NewsApiListExtractor)
            .cache()
    }

    /**
     * The source is chosen by fetchNetworkSection at subscribe time; each response becomes a
     * RegularSection with the paid flag.
     */
    fun fetchSection(id: String, name: String,
                     url: String?): Flowable<Section> {
        return sectionFlowable(id, name, url,
                fetchNetworkSection(id, name, url))
    }

    fun fetchNews(storyId: String, defaultSection: String): Flowable<News> {
        // withLatestFrom drops any story emitted before the paid check has produced its value.
        return serverSectionRepositoryQuery.loadSourcesByKey(storyId)
            .subscribeOn(RxSchedulers.io())
            .map(NewsApiExtractor)
            .withLatestFrom(isPaidOrPurchased().toFlowable(),
                    BiFunction<NewsAPI, Boolean, News> { newsApi, hasActiveSubscription ->
                        val sectionName = AndroidCommons.sectionNameByIdFn(
                                newsApi.home?.substringAfterLast("/").orEmpty(), defaultSection)
                        // The same name is used as both sectionName and showsInSection.
                        mapNewsToDomain(newsApi, sectionName, sectionName, hasActiveSubscription)
                    })

    }

    /**
     * Emits database and network galleries as each arrives, and saves each network result.
     * mergeDelayError holds an error from one source until the other finishes. distinct drops any
     * lead item list equal to one already emitted, such as identical cached and fresh galleries.
     */
    fun fetchPhotoGallery(photoGalleryUrl: String, title: String, sectionName: String): Flowable<List<LeadItem>> =
            Flowable.mergeDelayError(
                    serverSectionDatabaseRepository.loadPhotoGallery(photoGalleryUrl, title, sectionName),
                    serverSectionRepositoryQuery.loadPhotoGallery(photoGalleryUrl, title, sectionName)
                            .doOnNext {
                                serverSectionRepositoryCommand.savePhotoGallery(
                                        title, sectionName, it)
                            }
                            .onErrorDelay(photoGalleryTimeoutMillis,
                                    TimeUnit.MILLISECONDS)
            )
                    .subscribeOn(RxSchedulers.io())
                    .observeOn(RxSchedulers.computation())
                    .map(LeadItemsExtractor)
                    .distinct()

    /**
     * Share data is mapped off the main thread and delivered on the UI scheduler.
     */
    fun fetchFacebookShare(url: String?): Flowable<FacebookGraphShare> =
        facebookRepository.getNumberOfFacebookComments(url)
            .subscribeOn(RxSchedulers.io())
            .map(FacebookShareExtractor)
            .observeOn(RxSchedulers.ui())

    fun markAsRead(story: LeadItem.Story) {
        storyRepository.markAsRead(story)
    }

    /**
     * Read flags come from the story repository, with each story paired with its flag.
     */
    fun fetchReadStates(stories: List<LeadItem.Story>): Flowable<List<Pair<LeadItem.Story, Boolean>>> =
        storyRepository.fetchReadStates(stories)

    // A processor that already failed can't emit again, so a fresh one replaces it.
    private fun currentSubject() = if (sections.hasThrowable()) PublishProcessor.create<List<Section>>()
        .toSerialized() else sections

    /**
     * Returns a new list and leaves the receiver unchanged.
     */
    private fun <T> List<T>.addSection(section: T) = this.plus(listOf(section))

    private fun buildHomeSectionsFlowable(section: HomeSection): Flowable<Section> {
        // A null count falls back to defaultStoriesShown; the same applies to storiesShown below.
        val topStoriesShown = Option.fromNullable(section.topStoriesShown).getOrElse { defaultStoriesShown }
        val storiesShown = Option.fromNullable(section.storiesShown).getOrElse { defaultStoriesShown }
        // Connectivity is checked once per build, and the chosen loader is used for every section
        // even if connectivity changes later.
        return ReactiveNetwork.checkInternetConnectivity()
            .flatMapPublisher { connected ->
                if (!connected)
                    // Offline, sections come only from the database repository.
                    buildSections(section, topStoriesShown, storiesShown, ::findNewsBySectionIdFromLocal)
                else
                    buildSections(section, topStoriesShown, storiesShown, ::findNewsBySectionIdFromNetwork)
            }
            .subscribeOn(RxSchedulers.io())
    }

    private fun buildSections(section: HomeSection, topStoriesShown: Int, storiesShown: Int,
                              findNewsBySection: (String, String, String?) -> Flowable<APISectionResponse>): Flowable<Section> {
        val homeSections = ArrayList<Section>()
        // The top story section, when configured, is added before the regular sections under the
        // fixed name "Top Story" and with its own story count.
        if (section.topStorySectionId != null) {
            val topStory: Section = RegularSection(section.topStorySectionId, "Top Story", section.dataSource)
            topStory.numberOfStories = topStoriesShown
            homeSections.add(topStory)
        }
        // Keeps the first sectionsShown entries of apiList; with 3 shown and 5 entries, indices 0
        // to 2 remain. Both casts require those runtime types.
        homeSections.addAll((section.apiList as MutableList<Section>)
            .filterIndexed { index, _ -> index < section.sectionsShown as Int })
        return getSections(homeSections, storiesShown, findNewsBySection)
    }

    private fun findNewsBySectionIdFromLocal(id: String, name: String,
                                             url: String?): Flowable<APISectionResponse> =
        serverSectionDatabaseRepository.loadSection(id, name, url)

    /**
     * Each response is saved before it is emitted. A failure becomes an empty LOCAL response, so
     * one bad section does not fail the merged home stream.
     */
    private fun findNewsBySectionIdFromNetwork(id: String, name: String,
                                               url: String?): Flowable<APISectionResponse> =
        serverSectionRepositoryQuery.loadSection(id, name, url)
            .doOnNext { serverSectionRepositoryCommand.saveSection(id, name, it) }
            .onErrorReturn(FallbackToEmptySection)


    /**
     * Unlike the home network loader, a network error here passes through onErrorDelay instead of
     * falling back to an empty response.
     */
    private fun fetchNetworkSection(id: String, name: String,
                                    url: String?): Flowable<APISectionResponse> {
        return ReactiveNetwork.checkInternetConnectivity()
            .flatMapPublisher { connected ->
                if (!connected) findNewsBySectionIdFromLocal(id, name, url)
                else serverSectionRepositoryQuery.loadSection(
                    id, name, url).doOnNext(
                    { serverSectionRepositoryCommand.saveSection(id, name, it) })
                    .onErrorDelay(photoGalleryTimeoutMillis, TimeUnit.MILLISECONDS)
            }
            .subscribeOn(RxSchedulers.io())
    }

    /**
     * observeOn comes before withLatestFrom, so the mapping to RegularSection runs on the UI
     * scheduler; responses that arrive before the paid check emits are dropped.
     */
    private fun sectionFlowable(id: String, name: String, url: String?,
                                apiResponseFlowable: Flowable<APISectionResponse>): Flowable<Section> {
        return apiResponseFlowable
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.ui())
            .withLatestFrom(isPaidOrPurchased().toFlowable(),
                BiFunction<APISectionResponse, Boolean, Section> { apiResponse, hasActiveSubscription ->
                    toRegularSection(name, RegularSection(id, name, url = url.orEmpty()),
                        apiResponse, hasActiveSubscription)
                })
    }

    /**
     * Builds a new RegularSection whose dataSource comes from the response. url and
     * numberOfStories are copied from the given section, so the caps set in buildSections carry
     * through to getSections.
     */
    private fun toRegularSection(showsInSection: String, section: Section, response: APISectionResponse,
                                 hasActiveSubscription: Boolean): RegularSection {
        val regularSection = RegularSection(section.sectionId, section.name, response.dataSource)
        regularSection.url = section.url
        regularSection.numberOfStories = section.numberOfStories
        regularSection.news = createNews(showsInSection, section.name ?: "", response, hasActiveSubscription)
        return regularSection
    }

    // Only the first section item of the response is turned into news.
    private fun createNews(showsInSection: String, name: String, response: APISectionResponse,
                           hasActiveSubscription: Boolean): List<News> {
        // A missing first section, or one whose items are null or empty, yields an empty list.
        return response.sections.firstOrNull().toOption()
            .filter { it.items?.isNotEmpty() == true }
            .flatMap { it.items.toOption() }
            .flatMap { items ->
                items.map { mapNewsToDomain(it, name, showsInSection, hasActiveSubscription) }
                    .toOption()
            }
            .getOrElse { emptyList() }
    }

    /**
     * Chooses a builder by the content type of sectionName and then fills the thumbnail. The three
     * builders differ only in NewsType and lead text: the simple one prefers content, while video
     * and gallery take the first leadtext entry. Every News starts with false for the flag after
     * url, and the last argument is the inverse of the paid check.
     */
    private fun mapNewsToDomain(api: NewsAPI, sectionName: String, showsInSection: String,
                                hasActiveSubscription: Boolean): News {
        fun newsApiToDomain(newsAPI: NewsAPI): News = News(
            newsAPI.id, newsAPI.title, newsAPI.assets?.lead, newsAPI.assets?.inline,
            extractLeadItem(newsAPI), newsAPI.topic, newsAPI.modifiedDate,
            newsAPI.publishedDate, newsAPI.thumbnail, extractLeadText(newsAPI),
            writers(newsAPI.writers), newsAPI.author, newsAPI.credit, newsAPI.dateline,
            newsAPI.url, false, NewsType.SIMPLE_STORY_CELL, newsAPI.href,
            newsAPI.imageCount, sectionName, showsInSection,
            newsAPI.highlineFactoids, newsAPI.highlineQuotes,
            newsAPI.highlineNumberSets, newsAPI.brightcoveId,
            newsAPI.sources, newsAPI.photographer, newsAPI.publication,
            newsAPI.assetType, newsAPI.accessTags,
            newsAPI.isSubscriberOnly(), !hasActiveSubscription)

        fun newsApiVideoToDomain(newsAPI: NewsAPI): News = News(
            newsAPI.id, newsAPI.title, newsAPI.assets?.lead, newsAPI.assets?.inline,
            extractLeadItem(newsAPI), newsAPI.topic, newsAPI.modifiedDate,
            newsAPI.publishedDate, newsAPI.thumbnail, newsAPI.leadtext?.get(0)?.text,
            writers(newsAPI.writers), newsAPI.author, newsAPI.credit, newsAPI.dateline,
            newsAPI.url, false, NewsType.VIDEO_STORY_CELL, newsAPI.href,
            newsAPI.imageCount, sectionName, showsInSection,
            newsAPI.highlineFactoids, newsAPI.highlineQuotes,
            newsAPI.highlineNumberSets, newsAPI.brightcoveId,
            newsAPI.sources, newsAPI.photographer, newsAPI.publication,
            newsAPI.assetType, newsAPI.accessTags,
            newsAPI.isSubscriberOnly(), !hasActiveSubscription)

        fun newsApiPhotosToDomain(newsAPI: NewsAPI): News = News(
            newsAPI.id, newsAPI.title, newsAPI.assets?.lead, newsAPI.assets?.inline,
            extractLeadItem(newsAPI), newsAPI.topic, newsAPI.modifiedDate,
            newsAPI.publishedDate, newsAPI.thumbnail, newsAPI.leadtext?.get(0)?.text,
            writers(newsAPI.writers), newsAPI.author, newsAPI.credit, newsAPI.dateline,
            newsAPI.url, false, NewsType.PHOTOS_STORY_CELL, newsAPI.href,
            newsAPI.imageCount, sectionName, showsInSection,
            newsAPI.highlineFactoids, newsAPI.highlineQuotes,
            newsAPI.highlineNumberSets, newsAPI.brightcoveId,
            newsAPI.sources, newsAPI.photographer, newsAPI.publication,
            newsAPI.assetType, newsAPI.accessTags,
            newsAPI.isSubscriberOnly(), !hasActiveSubscription)

        // The thumbnail is set after construction, so a lead item's thumbnail replaces the one
        // from the API.
        fun mapAndSetThumbnail(newsAPI: NewsAPI, map: (NewsAPI) -> News): News {
            val news = map(newsAPI)
            setThumbnail(news)
            return news
        }

        // "video" maps to VIDEO_STORY_CELL and "gallery" to PHOTOS_STORY_CELL; any other value
        // maps to SIMPLE_STORY_CELL.
        val mapFunction: (NewsAPI) -> News = when (AndroidCommons.sectionContentTypeFn(sectionName)) {
            "video" -> ::newsApiVideoToDomain
            "gallery" -> ::newsApiPhotosToDomain
            else -> ::newsApiToDomain
        }
        return mapAndSetThumbnail(api, mapFunction)
    }

    private fun extractLeadText(newsAPI: NewsAPI): String? {
        // Blank content such as "  " also falls back to the first leadtext entry.
        return if (newsAPI.content.isNullOrBlank()) newsAPI.leadtext?.get(0)?.text
        else newsAPI.content
    }

    private fun extractLeadItem(newsAPI: NewsAPI): LeadItem? {
        // Null when there are no assets or no related asset of type "series".
        return newsAPI.assets?.related?.firstOrNull { it.assetType == "series" }
    }

    private fun setThumbnail(news: News) {
        // Uses the first non-null entry of news.leadItems; a null list or all-null entries leave
        // the thumbnail unchanged.
        news.leadItems.toOption()
            .map { it.filterNotNull() }
            .flatMap { it.firstOrNull().toOption() }
            .map { news.thumbnail = it.thumbnail }
    }

    private fun writers(writersItems: List<WritersItem>?): List<SingleAuthor> {
        // Null writer entries become authors with empty name and email; a null list gives an empty
        // list.
        return writersItems?.map { SingleAuthor(it?.name.orEmpty(), it?.email.orEmpty()) }
            ?: listOf()
    }

    // True when the signed-in user has an active subscription or a purchase exists.
    private fun isPaidOrPurchased(): Single<Boolean> =
        Single.zip(userService.observeUser().first(Option.empty()),
            rxBilling.querySubscriptionSkuDetails().onErrorReturn(EmptyPurchasesOnError),
            SubscriptionChecker)

    /**
     * Each section is loaded in its own inner stream, and the streams are merged, so sections
     * arrive in completion order, not list order. The news is capped at the section's own count,
     * or numberOfStories when that is null. Example: a null count with default 1 and 5 stories
     * keeps 1; a count of 3 with 2 stories keeps 2.
     */
    private fun getSections(sections: List<Section>, numberOfStories: Int,
                            findNewsBySection: (String, String, String?) -> Flowable<APISectionResponse>): Flowable<Section> {
        // The smaller of the two, which keeps subList inside the news list's bounds.
        fun lowest(first: Int, second: Int) = if (first > second) second else first

        // Loads each section's news and caps it at the section's number of stories.
        fun newsForSection(sectionList: Flowable<Section>): Flowable<RegularSection> =
            sectionList.flatMap { section ->
                findNewsBySection(section.sectionId.toString(), section.name as String, section.url)
                    .withLatestFrom(isPaidOrPurchased().toFlowable(),
                        BiFunction<APISectionResponse, Boolean, RegularSection> { sectionApi, hasActiveSubscription ->
                            toRegularSection(PhoenixApplication.homeSectionName, section, sectionApi,
                                hasActiveSubscription)
                        })
                    .map { regularSection ->
                        regularSection.copy(news = regularSection.news.subList(0,
                            lowest(regularSection.numberOfStories ?: numberOfStories, regularSection.news.size)))
                    }
            }

        // Each section becomes a one-item Flowable fed into newsForSection.
        val sectionNews = sections
            .map { Flowable.just(it) }
            .map { newsForSection(it) }
        // mergeDelayError lets every section finish before an error from any of them is delivered.
        return Flowable.mergeDelayError<Section>(sectionNews)
    }
}

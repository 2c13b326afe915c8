/*
 * Fetches section, source and photo gallery data from a remote mobile API and returns each result
 * as an RxJava Flowable. Each public method first gets a certified Retrofit client as a single
 * asynchronous result, then creates the SectionItemMobileAPI endpoint from it and makes one call,
 * converting the call's Observable to a Flowable. A failed client becomes an error Flowable
 * carrying that failure, and a null endpoint becomes an EndpointCreationException. Section loading
 * chooses between three endpoint calls and builds its request URL with buildSectionUrl, while
 * loading sources by key reads the server configuration first.
 */
package com.elnoro.phoenix.ema.repository.info

import arrow.core.Option
import arrow.core.getOrElse
import com.crashlytics.android.Crashlytics
import com.elnoro.phoenix.ema.domain.DataSource
import com.elnoro.phoenix.ema.exception.EndpointCreationException
import com.elnoro.phoenix.ema.tryops.TryOps
import com.elnoro.phoenix.ema.repository.config.ServerConfigRepository
import com.elnoro.phoenix.ema.services.api.RetrofitUtils
import com.elnoro.phoenix.ema.services.api.info.SectionItemMobileAPI
import com.elnoro.phoenix.ema.services.api.info.model.response.APIPhotoGalleryResponse
import com.elnoro.phoenix.ema.services.api.info.model.response.APISectionResponse
import com.elnoro.phoenix.ema.services.api.info.model.response.APISourcesResponse
import com.elnoro.phoenix.ema.services.api.info.model.response.APITrendingSection
import com.elnoro.phoenix.ema.services.api.info.model.response.SectionsItem
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.getLogTag
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.Observable
import org.koin.core.KoinComponent

/**
 * Implements InfoRepository over the network; the only dependency it holds is the server
 * configuration repository.
 */
class ServerSectionApiRepository(serverConfigApiRepository: ServerConfigRepository) : InfoRepository,
    KoinComponent {
    /**
     * Used only by loadSourcesByKey, which needs the publication from the server configuration.
     */
    val serverConfigRepository = serverConfigApiRepository

    override fun loadSection(
        sectionId: String,
        sectionName: String,
        customUrl: String?
    ): Flowable<APISectionResponse> {
        // The client is built only once a subscriber arrives, through flatMapPublisher, and then
        // the retrofitOrError result is unwrapped. TryOps.getOrElseTry turns a failure into an
        // error Flowable.
        return RetrofitUtils.createCertifiedRetrofitClient("https://api.newsroom.example/mobile-api/v1/sections/")
            .flatMapPublisher { retrofitOrError ->
                TryOps.getOrElseTry(retrofitOrError.map { retrofit ->
                    Option.fromNullable(retrofit.create(SectionItemMobileAPI::class.java))
                        .map { itemApi ->
                            (if(AndroidCommons.sectionTypeFn(sectionName).equals("Trending", true)){
                                // The trending check runs first, so a trending section never takes
                                // the automation branch. Its response is reshaped into an
                                // APISectionResponse tagged as coming from the network.
                                mapTrendingSection(sectionId, itemApi.getSectionsTrendingAPI(buildSectionUrl(sectionId, sectionName, customUrl)), DataSource.NETWORK)
                            } else if(AndroidCommons.isAutomation()) {
                                // Only in automation is SECTION_AGENT sent along with the section
                                // URL.
                                itemApi.getSectionsMobileAPIPhoenixReader(
                                    SECTION_AGENT,
                                    buildSectionUrl(sectionId, sectionName, customUrl)
                                )
                            } else {
                                // Default path for ordinary sections, with no extra agent
                                // argument.
                                itemApi.getSectionsMobileAPI(
                                    buildSectionUrl(sectionId, sectionName, customUrl)
                                )
                            })
                                .doOnError { error ->
                                    LogEntriesService.instance.networkError(
                                        getLogTag(),
                                        String.format(
                                            "Error fetching network %s cause %s",
                                            buildSectionUrl(sectionId, sectionName, customUrl),
                                            error.message
                                        )
                                    ).subscribe()
                                    // doOnError only logs the error to LogEntries and reports it.
                                    // The error still reaches the subscriber. The LogEntries call
                                    // is subscribed on its own and its result is ignored.
                                    Crashlytics.logException(error)
                                }
                                .toFlowable(BackpressureStrategy.MISSING)
                        }.getOrElse { Flowable.error(EndpointCreationException()) }
                }) { Flowable.error(it) }
            }
    }

    /**
     * Needs two requests in sequence: first the server config, then the content. For example,
     * publication "abc" and newsId "42" give a path ending in publications/abc/content/42.
     */
    override fun loadSourcesByKey(newsId: String): Flowable<APISourcesResponse> {
        return RetrofitUtils.createCertifiedRetrofitClient(
            "https://api.newsroom.example/mobile-api/v1/publications/"
        ).flatMapPublisher { retrofitOrError ->
            TryOps.getOrElseTry(retrofitOrError.map { retrofit ->
                Option.fromNullable(retrofit.create(SectionItemMobileAPI::class.java))
                    .map { itemApi ->
                        serverConfigRepository.getServerConfig()
                            .flatMap { serverConfigResponse ->
                                itemApi.getNewsContentAPI(
                                    "https://api.newsroom.example/mobile-api/v1/publications/"
                                        .plus(serverConfigResponse.apiInfo?.publication)
                                        .plus("/content/")
                                        .plus(newsId)

                                ).toFlowable(BackpressureStrategy.MISSING)
                            }
                    }
                    .getOrElse { Flowable.error(EndpointCreationException()) }
            }) { Flowable.error(it) }
        }
    }

    /**
     * sourcesUrl is passed to the endpoint unchanged; the client's base URL applies only as
     * Retrofit resolves it.
     */
    override fun loadSources(sourcesUrl: String): Flowable<APISourcesResponse> {
        return RetrofitUtils.createCertifiedRetrofitClient(
            "https://api.newsroom.example/mobile-api/v1/publications/"
        ).flatMapPublisher { retrofitOrError ->
            TryOps.getOrElseTry(retrofitOrError.map { retrofit ->
                Option.fromNullable(retrofit.create(SectionItemMobileAPI::class.java))
                    .map { itemApi ->
                        itemApi.getSourcesAPI(sourcesUrl).toFlowable(BackpressureStrategy.MISSING)
                    }
                    .getOrElse { Flowable.error(EndpointCreationException()) }
            }) { Flowable.error(it) }
        }
    }

    /**
     * Unwraps the client result with getOrElse directly instead of TryOps, but a failed client
     * still becomes an error Flowable carrying that failure.
     */
    override fun loadPhotoGallery(
        photoGalleryUrl: String,
        title: String,
        sectionName: String
    ): Flowable<APIPhotoGalleryResponse> {
        return RetrofitUtils.createCertifiedRetrofitClient(
            "https://api.newsroom.example/mobile-api/v1/publications/"
        ).flatMapPublisher { retrofitOrError ->
            retrofitOrError.map { retrofit ->
                Option.fromNullable(retrofit.create(SectionItemMobileAPI::class.java))
                    .map { itemApi ->
                        itemApi.getPhotoGalleryAPI(photoGalleryUrl)
                            .toFlowable(BackpressureStrategy.MISSING)
                    }
                    .getOrElse { Flowable.error(EndpointCreationException()) }
            }.getOrElse { Flowable.error(it) }
        }
    }

    // A non-blank custom URL wins; otherwise the URL is built from the section's content type.
    private fun buildSectionUrl(baseUrl: String, sectionName: String, customUrl: String?, limit: Int = 20): String {
        // The branches are checked in order: video, then gallery, then trending. A non-blank
        // customUrl skips all three. For example, a sectionId of "s1", a null customUrl and video
        // content give "s1/contentType/video/limit/20".
        return when {
            customUrl.isNullOrBlank() && AndroidCommons.sectionContentTypeFn(sectionName).equals("video", true) -> "$baseUrl/contentType/video/limit/$limit"
            customUrl.isNullOrBlank() && AndroidCommons.sectionContentTypeFn(sectionName).equals("gallery", true) -> "$baseUrl/contentType/gallery/limit/$limit"
            // Produces the same string as the default branch when there is no custom URL. For
            // example, "s1" gives "s1/limit/20".
            customUrl.isNullOrBlank() && AndroidCommons.sectionTypeFn(sectionName).equals("Trending", true) -> "$baseUrl/limit/$limit"
            else -> if (!customUrl.isNullOrBlank()) customUrl else "$baseUrl/limit/$limit"
        }
    }

    /**
     * Wraps the trending payload in a list with one SectionsItem keyed by sectionId, with its
     * second field left null, so callers receive the same response type as other sections.
     */
    private fun mapTrendingSection(sectionId: String, apiTrendingSection: Observable<APITrendingSection>, dataSource: DataSource): Observable<APISectionResponse> =
        apiTrendingSection.map { trendingSection ->
            APISectionResponse(listOf(SectionsItem(sectionId, null, trendingSection.trendingContent)) , dataSource)
        }

    companion object {
        /**
         * Sent only on the automation path of loadSection.
         */
        private const val SECTION_AGENT = "NewsroomTesting/1.0"
    }
}

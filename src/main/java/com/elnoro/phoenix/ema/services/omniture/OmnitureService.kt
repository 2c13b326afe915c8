/*
 * Sends analytics to Adobe Mobile. trackAction, trackState and trackAppLaunch each zip the
 * Omniture config from ConfigService with the subscription flag from StatusService, then, on the
 * IO scheduler, build one variable map and pass it to Analytics.trackAction, Analytics.trackState
 * or Config.collectLifecycleData. While a zipped subscription runs it is held in a shared
 * CompositeDisposable, and doFinally drops it again. Story tracking can use a per-story FIFO of
 * (byline, nav) pairs filled by queueStoryByline: trackStoryFromMetering takes the next pair off
 * the queue, while trackPaywallPurchase only peeks at it.
 */
package com.elnoro.phoenix.ema.services.omniture

import android.app.Activity
import android.content.Context
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.toOption
import com.adobe.mobile.Analytics
import com.adobe.mobile.Config
import com.crashlytics.android.Crashlytics
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.analytics.NewsAnalyticsPayload
import com.elnoro.phoenix.ema.domain.analytics.getAccessTagsForAnalytics
import com.elnoro.phoenix.ema.rx.RxSchedulers
import com.elnoro.phoenix.ema.services.ConfigService
import com.elnoro.phoenix.ema.services.StatusService
import com.elnoro.phoenix.ema.services.api.config.model.response.Omniture
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.util.common.AnalyticsUtils
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.TimeUtils
import com.elnoro.phoenix.ema.util.common.getLogTag
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import java.util.LinkedList
import java.util.Queue

/**
 * Keys of the Adobe context-data map built by variablesBuilder.
 */
private const val PAGE_LEVEL_EVENT_NAME = "apppagelevel"
private const val VENDOR_EVENT_NAME = "appvendor"
private const val VENDOR_CODE = "MI"
private const val BIZ_UNIT_EVENT_NAME = "appbizunit"
private const val PUBLICATION_EVENT_NAME = "apppublication"

/**
 * sectionService supplies the Omniture bizUnit and publication, and
 * activeSubscriptionService.checkStatus supplies the flag sent as appsubscriber.
 */
class OmnitureService(private val sectionService: ConfigService, private val activeSubscriptionService: StatusService) {
    /**
     * Holds in-flight config-and-status subscriptions so they stay reachable until each one
     * finishes.
     */
    private val disposables = CompositeDisposable()

    fun trackAction(context: Context,
                    appSection: String = "",
                    appPageName: String = "",
                    appPageLevel: PageLevel = PageLevel.Other,
                    actionName: String = "",
                    userAction: String = "",
                    params: Map<String, String> = HashMap<String, String>()) {
        // Declared before assignment so the doFinally lambda can capture it. If the chain finishes
        // during subscribe, the variable is still null inside doFinally and nothing is removed
        // there.
        var disposable: Disposable? = null
        // zipWith waits for both sources and pairs them as (Omniture, active subscriber). Any
        // error from either source skips tracking.
        disposable = sectionService.getOmniture().zipWith(activeSubscriptionService.checkStatus(context),
                BiFunction<Omniture, Boolean, Pair<Omniture, Boolean>> { t1, t2 ->
                    return@BiFunction Pair(t1, t2)
                })?.doFinally { disposable?.let { disposables.remove(it) } }?.subscribe(
                { omniture ->
                    Single.fromCallable {
                        // Runs inside fromCallable on the IO scheduler, so reading the config file
                        // and calling Adobe stay off the caller's thread. Exceptions they throw
                        // reach the error callback instead of the caller.
                        Analytics.trackAction(actionName, variablesBuilder(context, omniture.first,
                                appSection, appPageName, appPageLevel, userAction, params, omniture.second))
                    }.subscribeOn(RxSchedulers.io())
                            .subscribe(
                                    {},
                                    {
                                        // Failures in building or sending the event go to
                                        // LogEntries, not Crashlytics.
                                        LogEntriesService.instance.logError(this.getLogTag(), "Error in Analytics.", "Error tracking Action: $it")
                                    })
                }, {
            // Config or subscription lookup failures are reported to Crashlytics, and no event is
            // sent.
            Crashlytics.logException(it)
        })
        // Held in this service's CompositeDisposable until it ends; one that ended before this
        // point is taken out again. The safe call skips adding when no disposable was produced.
        disposable?.let { x ->
            disposables.add(x)
            if (x.isDisposed) disposables.remove(x)
        }
    }

    /**
     * Same pipeline as trackAction, but sends the variables as lifecycle data tied to the given
     * activity through Config.collectLifecycleData.
     */
    fun trackAppLaunch(activity: Activity,
                       stateName: String,
                       context: Context,
                       appSection: String = "",
                       appPageName: String = "",
                       appPageLevel: PageLevel = PageLevel.Other,
                       actionName: String = "",
                       userAction: String = "",
                       params: Map<String, String> = HashMap<String, String>()) {
        var disposable: Disposable? = null
        disposable = sectionService.getOmniture().zipWith(activeSubscriptionService.checkStatus(context),
                BiFunction<Omniture, Boolean, Pair<Omniture, Boolean>> { t1, t2 ->
                    return@BiFunction Pair(t1, t2)
                })?.doFinally { disposable?.let { disposables.remove(it) } }?.subscribe(
                { omniture ->
                    Single.fromCallable {
                        // collectLifecycleData gets the same variable map that the action and
                        // state calls get.
                        Config.collectLifecycleData(activity, variablesBuilder(context, omniture.first,
                                appSection, appPageName, appPageLevel, userAction, params, omniture.second))
                    }.subscribeOn(RxSchedulers.io())
                            .subscribe(
                                    {},
                                    {
                                        LogEntriesService.instance.logError(this.getLogTag(), "Error in Analytics.", "Error tracking AppLaunch : $it")
                                    })
                }, {
            Crashlytics.logException(it)
        })
        // Same add-then-check as in trackAction, for a subscription that already ended during
        // subscribe.
        disposable?.let { x ->
            disposables.add(x)
            if (x.isDisposed) disposables.remove(x)
        }
    }

    /**
     * Same pipeline as trackAction, reporting a page view under stateName. trackStory and
     * trackStoryFromMetering go through here.
     */
    fun trackState(stateName: String,
                   context: Context,
                   appSection: String = "",
                   appPageName: String = "",
                   appPageLevel: PageLevel = PageLevel.Other,
                   actionName: String = "",
                   userAction: String = "",
                   params: Map<String, String> = HashMap<String, String>()) {
        var disposable: Disposable? = null
        disposable = sectionService.getOmniture().zipWith(activeSubscriptionService.checkStatus(context),
                BiFunction<Omniture, Boolean, Pair<Omniture, Boolean>> { t1, t2 ->
                    return@BiFunction Pair(t1, t2)
                })?.doFinally { disposable?.let { disposables.remove(it) } }?.subscribe(
                { omniture ->
                    Single.fromCallable {
                        // stateName becomes the Adobe state name, while appSection and appPageName
                        // travel as context data.
                        Analytics.trackState(stateName, variablesBuilder(context, omniture.first,
                                appSection, appPageName, appPageLevel, userAction, params, omniture.second))
                    }.subscribeOn(RxSchedulers.io())
                            .subscribe(
                                    {},
                                    {
                                        LogEntriesService.instance.logError(this.getLogTag(), "Error in Analytics.", "Error tracking State: $it")
                                    })
                }, {
            Crashlytics.logException(it)
        })
        // Same add-then-check as in trackAction.
        disposable?.let { x ->
            disposables.add(x)
            if (x.isDisposed) disposables.remove(x)
        }
    }

    /**
     * Each call first re-applies ADBMobileConfig.json from the app's private files. If that file
     * is missing, openFileInput throws, and the surrounding fromCallable turns that into a logged
     * error with no event sent. Caller params are merged last, so a caller key replaces a built-in
     * one. For example, params containing appsection to News overrides the appSection argument.
     */
    private val variablesBuilder = { context: Context,
                                     omniture: Omniture,
                                     appSection: String,
                                     appPageName: String,
                                     appPageLevel: PageLevel,
                                     userAction: String,
                                     params: Map<String, String>,
                                     active: Boolean ->

        Config.overrideConfigStream(context.openFileInput("ADBMobileConfig.json"))

        val eventParams = hashMapOf<String, Any>(
                Pair("appuseraction", userAction),
                Pair(VENDOR_EVENT_NAME, VENDOR_CODE),
                Pair(BIZ_UNIT_EVENT_NAME, omniture.bizUnit ?: ""),
                Pair(PUBLICATION_EVENT_NAME, omniture.publication ?: ""),
                Pair("appsection", appSection),
                Pair("apppagename", appPageName),
                Pair(PAGE_LEVEL_EVENT_NAME, appPageLevel.name),
                Pair("apporientation", AndroidCommons.getOrientation(context)),
                Pair("apptype", AndroidCommons.getAppType(context)),
                Pair("appsdk", "4.15.0"),
                Pair("appdeviceid", AndroidCommons.getDeviceId(context)),
                Pair("appsubscriber", if (active) "Yes" else "No")
        )
        eventParams.putAll(params)

        eventParams

    }

    /**
     * Keyed by story id. Each queue holds (byline, nav) pairs in arrival order, so one story can
     * have several pending navigations that are consumed one at a time.
     */
    private val pendingNavigations = HashMap<String?, Queue<Pair<String, String>>>()

    /**
     * Gets or creates the story's queue and appends at the tail. The put back is what stores a
     * newly created queue.
     */
    fun queueStoryByline(newsId: String, byline: String, nav: String) {
        val pending = pendingNavigations[newsId] ?: LinkedList()
        pending.offer(Pair(byline, nav))
        pendingNavigations[newsId] = pending
    }

    /**
     * poll removes the head pair. With no queue, or an empty one, poll gives null, the Option is
     * None and nothing is tracked. The pair's first value (byline) is reported as content source
     * and its second as nav. An appmeter of Some(3) becomes "3", and None becomes an empty string.
     */
    fun trackStoryFromMetering(context: Context, news: News, appmeter: Option<Int>, appDirectConversion: Int) {
        val meta = pendingNavigations[news.id]
        meta?.poll().toOption()
                .map {
                    val params = buildStoryParams(news, it.second, it.first, appDirectConversion)

                    params["appmeter"] = when (appmeter) {
                        is None -> ""
                        is Some -> appmeter.t.toString()
                    }

                    // The section comes from showsInSection while the page level comes from
                    // sectionName.
                    trackState("story", context, AnalyticsUtils.normalizeSectionName(news.showsInSection), news.title ?: "", AndroidCommons.getPageLevel(news.sectionName, true), params = params)
                }
    }

    /**
     * Reports a successful Google Play purchase as an action. appdirectconversion is always
     * included here, even when buildStoryParams would have omitted it.
     */
    fun trackPaywallPurchase(context: Context, newsAnalyticsPayload: Option<NewsAnalyticsPayload>) {
        val directConversion = AndroidCommons.getDirectConversion(context)
        val params = hashMapOf(Pair("appdirectconversion", directConversion.toString()))
        // Payload keys are merged after appdirectconversion, so they win on a clash. The queue is
        // only peeked, so its head is still there for trackStoryFromMetering.
        params.putAll(newsAnalyticsPayload.toOmnitureParams(pendingNavigations))

        trackAction(context,
                "Paywall",
                "Paywall: Google Play Payment Options",
                actionName = "apppaywallsubscribe",
                userAction = "Paywall: Google Play Purchase Success",
                params = params)
    }

    /**
     * The payload's story id, and the next navigation queued for that story, read without taking
     * it from the queue; no payload gives no parameters.
     */
    private fun Option<NewsAnalyticsPayload>.toOmnitureParams(pending: Map<String?, Queue<Pair<String, String>>>): Map<String, String> =
        fold({ emptyMap() }, { payload ->
            val navigation = pending[payload.storyId]?.peek()
            // Example: storyId s1 with queue head (byline B, Swipe) gives appstoryid s1, appnav
            // Swipe and appcontentsource B. With no queue, or an empty one, only appstoryid is
            // sent.
            mapOf("appstoryid" to payload.storyId) +
                    (navigation?.let { mapOf("appnav" to it.second, "appcontentsource" to it.first) } ?: emptyMap())
        })

    /**
     * Unlike trackStoryFromMetering, the caller passes nav and content source directly, and the
     * pending queue is left untouched.
     */
    fun trackStory(context: Context, news: News, sectionName: String, navigation: String, contentSource: String, appDirectConversion: Int) {
        val params = buildStoryParams(news, navigation, contentSource, appDirectConversion)
        trackState("story", context, AnalyticsUtils.normalizeSectionName(sectionName), news.title
                ?: "", AndroidCommons.getPageLevel(sectionName, true), params = params)
    }

    /**
     * Shared parameter set for story views. A missing id or publish date becomes an empty string.
     * The publish date is widened with toLong() before formatting.
     */
    private fun buildStoryParams(news: News, navigation: String, contentSource: String, appDirectConversion: Int): HashMap<String, String> {
        // Every story view is tagged with stateName story alongside the id, url, publish date and
        // access tags.
        val params = hashMapOf(
                Pair("stateName", "story"),
                Pair("appstoryid", news.id ?: ""),
                Pair("appnav", navigation),
                Pair("appcontentsource", contentSource),
                Pair("appurl", news.url),
                Pair("apppubdate", news.publishedDate?.let { TimeUtils.formatDate(it.toLong()) }
                        ?: ""),
                Pair("appaccesstag", news.getAccessTagsForAnalytics())
        )
        // -1 means no direct conversion value to report
        if (appDirectConversion != -1) {
            // For example, 5 is sent as "5".
            params["appdirectconversion"] = appDirectConversion.toString()
        }
        return params
    }

    /**
     * The constant's name is what gets sent as apppagelevel, so renaming a constant changes the
     * reported value.
     */
    enum class PageLevel {
        Home,
        Section,
        Story,
        Gallery,
        Video,
        Other
    }

    /**
     * toString returns the display text, so string templates and toString produce, for example,
     * "Story Tap" rather than STORY_TAP.
     */
    enum class AppNav(val value: String) {
        ON_BOARD("OnBoard"),
        LAUNCH("Launch"),
        REFRESH("Refresh"),
        NAVIGATION("Navigation"),
        ALERT("Alert"),
        SWIPE("Swipe"),
        STORY_TAP("Story Tap");

        override fun toString(): String {
            return value
        }
    }
}

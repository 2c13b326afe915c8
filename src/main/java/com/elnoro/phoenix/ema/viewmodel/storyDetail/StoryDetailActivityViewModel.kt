/*
 * Drives a story detail screen by pushing events into a single LiveData stream. Ad data comes from
 * the config service, loaded stories come from the news service, a state is posted when the device
 * is offline, and another state is posted on every minute tick while the tick receiver is
 * registered. startTimeTicks and stopTimeTicks must alternate because one nullable field holds the
 * receiver. Rx subscriptions are collected so onCleared can cancel them, and share taps are
 * forwarded to Omniture tracking.
 */
package com.elnoro.phoenix.ema.viewmodel.storyDetail

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.rx.RxSchedulers
import com.elnoro.phoenix.ema.services.ConfigService
import com.elnoro.phoenix.ema.services.NewsService
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.getContextByline
import com.elnoro.phoenix.ema.util.common.getLogTag
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.HashMap

/**
 * The Application is needed by getApplication, which registers the receiver and supplies the
 * tracking context.
 */
class StoryDetailActivityViewModel(
    private val sectionService: ConfigService,
    private val omnitureService: OmnitureService,
    private val newsService: NewsService,
    application: Application
) : BaseViewModel(application) {

    /**
     * Read-only view of _events for observers; only this class sets values.
     */
    val events: LiveData<AdEvent> get() = _events

    private val _events = MutableLiveData<AdEvent>()

    // Receiver for the time tick events.
    private var timeTickReceiver: BroadcastReceiver? = null

    /**
     * Holds the ad and story subscriptions so that onCleared can cancel any that are still
     * running.
     */
    private val disposables = CompositeDisposable()

    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }

    /**
     * Emits an event every time the Android device's time ticks.
     */
    private fun registerTimeTickReceiver() {
        // The new receiver overwrites the field, so only the latest one can later be unregistered.
        timeTickReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // compareTo returns 0 only when the action equals ACTION_TIME_TICK; a null action
                // gives null and is skipped.
                if (intent.action?.compareTo(Intent.ACTION_TIME_TICK) == 0) {
                    _events.value = NoAccessState
                }
            }
        }.also { broadcastReceiver ->
            val intentFilter = IntentFilter(Intent.ACTION_TIME_TICK)
            // Registered on the application context, so the receiver stays active until
            // stopTimeTicks unregisters it.
            getApplication<PhoenixApplication>().registerReceiver(broadcastReceiver, intentFilter)
        }
    }

    private fun unregisterTimeTickReceiver() {
        // Clean up the time tick receiver.
        timeTickReceiver?.let {
            getApplication<PhoenixApplication>().unregisterReceiver(it)
            // Clearing the field makes a second stop a no-op instead of unregistering twice, which
            // throws IllegalArgumentException.
            timeTickReceiver = null
        }
    }

    fun emitConnectivityEvent() {
        // Posts only when offline; when connected nothing is posted and observers keep the last
        // event.
        if (!AndroidCommons.isNetworkConnected()) {
            _events.value = ClosedState
        }
    }

    fun stopTimeTicks() {
        unregisterTimeTickReceiver()
    }

    fun startTimeTicks() {
        registerTimeTickReceiver()
    }

    /**
     * A null result or an error is only logged; no event is posted in either case.
     */
    fun loadAds() {
        val adsDisposable: Disposable = sectionService.getAds()
            .observeOn(RxSchedulers.trampoline())
            .subscribe(
                { ads: Ads? ->
                    if (ads != null) {
                        // With the trampoline scheduler the callback runs on the main thread, so
                        // the value is set directly.
                        _events.value = SetAds(ads)
                    } else {
                        LogEntriesService.instance.logError(this@StoryDetailActivityViewModel.getLogTag(), "Failed to Get Network.", "Error loading Ad: Data Came Back Null")
                    }
                }, { e: Throwable? ->
                    LogEntriesService.instance.logError(this@StoryDetailActivityViewModel.getLogTag(), "Failed to Get Network.", "Error loading Adhesion or Interstitial Ad: $e")
                })

        // Adding the subscription lets onCleared stop the request if the view model is cleared
        // first.
        disposables.add(adsDisposable)

    }

    /**
     * Track the overflow menu button.
     */
    fun trackAppShare(
        currentSectionTitle: String,
        storyTitle: String,
        pageLevel: OmnitureService.PageLevel,
        appName: String,
        params: HashMap<String, String>
    ) {
        // The action name is fixed to appshare, and the label is derived from appName by
        // AndroidCommons.
        omnitureService.trackAction(
            getApplication(),
            currentSectionTitle,
            storyTitle,
            pageLevel,
            "appshare",
            AndroidCommons.getShareLabel(appName),
            params
        )
    }

    fun loadStory(id: String, sectionTitle: String, trackNavigation: Boolean) {

        // On failure nothing is posted, and the error is logged with an empty message if the
        // throwable has none.
        newsService.fetchNews(id, sectionTitle)
            .subscribeOn(RxSchedulers.computation())
            .observeOn(RxSchedulers.trampoline())
            .subscribe({ news ->

            if (trackNavigation && news != null) {
                // Runs only when tracking is requested and news is non-null; a missing id is
                // queued as an empty string.
                omnitureService.queueStoryByline(
                    news.id ?: "",
                    getContextByline(PhoenixApplication.appContext, news),
                    "Series Navigation Tap"
                )
            }

            // Posted even when news is null, so observers must handle a NewsData that wraps null.
            _events.value = NewsData(news)

        }) { e: Throwable ->
            LogEntriesService.instance.logError(this@StoryDetailActivityViewModel.getLogTag(), "Failed to load a story", e.message ?: "")
        }
            .also { disposables.add(it) }

    }

}

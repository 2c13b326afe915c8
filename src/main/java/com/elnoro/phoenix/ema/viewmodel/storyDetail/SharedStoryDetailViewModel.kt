/*
 * Turns paywall, sign-in and ad outcomes into PanelEvent values on one LiveData the view observes.
 * Metering checks and stop-panel lookups go through PaywallService2 on the io scheduler and write
 * results with setValue, while the simple show methods post fixed events with postValue. Metering,
 * stop-panel and ad-config subscriptions are added to one CompositeDisposable that onCleared
 * disposes, so late results are dropped. Analytics go to Omniture and Apptentive, and ads go
 * through InterstitialAdManager.
 */
package com.elnoro.phoenix.ema.viewmodel.storyDetail

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.lifecycle.LiveData
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.extensions.fx
import arrow.core.toOption
import com.apptentive.android.sdk.Apptentive
import com.google.android.gms.ads.AdListener
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.analytics.getAccessTagsForAnalytics
import com.elnoro.phoenix.ema.rx.RxSchedulers
import com.elnoro.phoenix.ema.services.ConfigService
import com.elnoro.phoenix.ema.services.InterstitialAdManager
import com.elnoro.phoenix.ema.services.PaywallService2
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.isContextTablet
import com.elnoro.phoenix.ema.util.common.PageViewTracker
import com.elnoro.phoenix.ema.util.common.TimeUtils
import com.elnoro.phoenix.ema.util.common.getLogTag
import com.elnoro.phoenix.ema.util.common.isViewModelTablet
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

class SharedStoryDetailViewModel(
        application: Application,
        private val paywallService: PaywallService2,
        private val omnitureService: OmnitureService,
        private val interstitialAdsService: InterstitialAdManager,
        private val sectionService: ConfigService
) : BaseViewModel(application) {

    /**
     * Only this class writes it; the view reads it through viewStates as read-only LiveData.
     */
    private val viewState: androidx.lifecycle.MutableLiveData<PanelEvent> =
        androidx.lifecycle.MutableLiveData()
    val viewStates: LiveData<PanelEvent>
        get() = viewState
    private var disposables: CompositeDisposable = CompositeDisposable()

    /**
     * postValue may be called from any thread, and rapid repeated posts can coalesce so only the
     * latest reaches observers.
     */
    fun showLoading() {
        viewState.postValue(LoadingState)
    }

    override fun onCleared() {
        // Disposing before super stops pending paywall and ad callbacks from writing state after
        // clearing.
        disposables.dispose()
        super.onCleared()
    }

    /**
     * Callers must add the returned Disposable to disposables. The action runs only when access is
     * allowed, and always before the ShouldShowStopPaywall state is set.
     */
    private fun checkMeteredAccess(news: News, action: (() -> Unit)? = null): Disposable {


        return paywallService.getStoryPaywall(getApplication(), news)
                .subscribeOn(RxSchedulers.io())
                .doOnNext {
                    // Runs upstream of observeOn, so this tracking happens on the io scheduler and
                    // only for allowed stories.
                    if (it.allowAccess) {
                        val application = getApplication<Application>()
                        omnitureService.trackStoryFromMetering(application, news, it.meterCounts, AndroidCommons.getDirectConversion(application))
                        PageViewTracker.trackStoryView(news, application)
                    }
                }
                .observeOn(RxSchedulers.trampoline())
                .subscribe({
                    LogEntriesService.instance.consoleLogger("Metering", "Response $it")

                    // Example: allowAccess true runs action, then sends
                    // ShouldShowStopPaywall(false, ...); false skips action and sends true with
                    // the stop panel type.
                    if (it.allowAccess) {
                        action?.invoke()
                    }
                    // A null news id becomes an empty string.
                    viewState.setValue(ShouldShowStopPaywall(!it.allowAccess, news.id.orEmpty(), news.getAccessTagsForAnalytics(), it.stopPanelType))
                }, {
                    // Errors are only logged; no state is emitted, so the view keeps its previous
                    // state.
                    LogEntriesService.instance.logError(getLogTag(), "Error on view.", it.message.toString())
                })
    }

    fun showLoginPrompt() {
        viewState.postValue(CreateAccountState)
    }

    fun showSignIn() {
        viewState.postValue(HideComments)
    }

    fun showMeteredPaywall() {
        viewState.postValue(ClosePanel)
    }

    fun openStoryUrl(url: String, commentCount: Int) {
        // Forwards both arguments unchanged.
        viewState.postValue(UpdateFacebookComments(url, commentCount))
    }

    fun trackPageViewed(news: News?) {
        // A null news is ignored; otherwise the check runs without an action.
        news.toOption().map {
            val disposable = checkMeteredAccess(it)
            disposables.add(disposable)
        }
    }

    fun trackDeliberateAction(article: News, action: () -> Unit) {
        // article is non-null, so the Option is always Some and the check always runs.
        article.toOption().map {
            disposables.add(checkMeteredAccess(it, action))
        }
    }

    fun onSignInResult(resultCode: Int, intent: Intent?) {
        // Only a successful result passes this check.
        if (resultCode == Activity.RESULT_OK) {
            // A null intent makes both values null, so nothing is posted.
            val accessName = intent?.getStringExtra("key_digital_access_name")
            val accessExpiration = intent?.getStringExtra("key_digital_access_expiration")

            // Both values must be present and the expiration must pass the date check
            Option.fx {
                // Destructuring inside Option.fx short-circuits: a None ends the block as None,
                // and the map below never runs.
                val (name) = accessName.toOption()
                // Example: an expiration that is present but not in the future filters to None, so
                // no RemoveStopPanel is posted.
                val (expiration) = accessExpiration.toOption()
                        .filter { TimeUtils.isDateInTheFuture(it, "yyyy-MM-dd'T'HH:mm:ss") }
            }.map {
                viewState.postValue(RemoveStopPanel(true))
            }
        }
    }

    fun onStopPanelResult(resultCode: Int) {
        // Any other result code posts nothing.
        if (resultCode == Activity.RESULT_OK) {
            viewState.postValue(RemoveStopPanel(true))
        }
    }

    fun onPaywallTypeChanged(type: PaywallType) {
        // Asks the paywall service for the stop panel that matches the new type.
        val disposable = paywallService.getStopPanel(getApplication(), type)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.trampoline())
                .subscribe({ it ->
                    when (it) {
                        is Some -> {
                            // A Some equal to the requested type posts nothing; only a different
                            // panel replaces the shown one.
                            if (type != it.t) {
                                viewState.setValue(OverrideStopPanel(it.t))
                            }
                        }
                        // No stop panel for this type removes the panel.
                        None -> viewState.setValue(RemoveStopPanel(true))
                    }

                }, {
                    // Errors are only logged and leave the view state unchanged.
                    LogEntriesService.instance.logError(getLogTag(), "Error on view.", it.message.toString())

                })

        disposables.add(disposable)
    }

    fun trackPaywallStop(newsId: String, type: PaywallType, appAccessTags: String) {
        // The when has no else branch, so adding a PaywallType subtype breaks compilation here
        // until it is mapped.
        val paywallChapterName: String = when (type) {
            is PaywallType.Available -> "Subscriber Only Paywall: Stop"
            is PaywallType.CreateAccount -> "Paywall: Create Account Stop"
            PaywallType.Unavailable -> "Paywall: Stop"
        }

        // Story id and access tags go as context data; the chapter name is passed twice, next to
        // the fixed "Paywall" value.
        val contextData = hashMapOf<String, String>("apppaywallstoryid" to newsId,
                "appaccesstag" to appAccessTags)

        omnitureService.trackState(paywallChapterName, getApplication(), "Paywall", paywallChapterName,
                params = contextData)
    }

    fun engageAdViewed() {
        Apptentive.engage(getApplication(), "view_ad")
    }

    /**
     * One listener is shared by every ad showAdhesionAd creates; opening any of them fires the
     * view_ad engagement.
     */
    private val adListener = object : AdListener() {
        override fun onAdOpened() {
            engageAdViewed()
        }
    }

    fun showAdhesionAd(ads: Ads?, sectionName: String) {
        // ads may be null and is passed on as given, with the tablet flag and section name.
        interstitialAdsService.createAd(ads, getApplication(), isViewModelTablet(), sectionName, adListener)
    }

    fun loadInterstitialAd(currentSectionTitle: String) {
        // subscribeOn still moves the fetch onto io, even though it comes after observeOn.
        disposables.add(sectionService.getAds()
                .observeOn(RxSchedulers.trampoline())
                .subscribeOn(RxSchedulers.io())
                .subscribe({
                    // A null or disabled config skips the ad; only an enabled one passes the
                    // section title and fixed count 7 to countAndShow.
                    if (it?.enabled == true) interstitialAdsService.countAndShow(currentSectionTitle, 7)
                }, {
                    // The network-error call is subscribed here on its own and is not added to
                    // disposables.
                    LogEntriesService.instance.networkError(getLogTag(), "Error loading Adhesion or Interstitial Ad: $it").subscribe()
                }))
    }
}

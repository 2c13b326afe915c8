/*
 * Drives the onboarding screen by deriving each new OnboardingViewState from the latest one
 * through currentState and publishing it, always paired with OnboardingViewHandler, in the single
 * viewState LiveData. loadSections fetches sections on the io scheduler, stores them in
 * PhoenixApplication's static fields and records errorPresent. onCreateView chooses the WELCOME or
 * NEW_CHANGES variant from the market type and the subscription config. The three click handlers
 * do nothing while loadingCookieConsent is true; otherwise they mark onboarding as shown, send
 * Omniture actions and raise one-shot flags to open home or sign-in. Every Rx subscription is held
 * in disposables and released in onCleared.
 */
package com.elnoro.phoenix.ema.viewmodel.onboarding

import android.app.Application
import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import arrow.core.Option
import arrow.core.Some
import arrow.core.getOrElse

import com.apptentive.android.sdk.Apptentive
import com.crashlytics.android.Crashlytics
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.domain.Section
import com.elnoro.phoenix.ema.rx.RxSchedulers
import com.elnoro.phoenix.ema.services.ConfigService
import com.elnoro.phoenix.ema.services.SubscriptionConfigService
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.MarketType
import com.elnoro.phoenix.ema.util.common.finishHostActivity
import com.elnoro.phoenix.ema.util.common.getEmptyString
import com.elnoro.phoenix.ema.util.common.getLogTag
import com.elnoro.phoenix.ema.util.common.getMarketType
import com.elnoro.phoenix.ema.util.neolane.NeolaneUtils
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.onboarding.handlers.OnboardingViewHandler

import io.reactivex.disposables.CompositeDisposable

import kotlin.Pair

class OnboardingViewModel(
        private val sectionService: ConfigService,
        private val subscriptionService: SubscriptionConfigService,
        private val omnitureService: OmnitureService,
        application: Application) : BaseViewModel(application) {

    /**
     * Holds the latest state and its handler; every write in this class pairs the state with
     * OnboardingViewHandler.
     */
    private val viewState = MutableLiveData<Pair<OnboardingViewState, ViewHandler<*>>>()
    private val disposables = CompositeDisposable()

    val viewData: LiveData<Pair<OnboardingViewState, ViewHandler<*>>>
        get() = viewState

    /**
     * Transformations.map returns a new LiveData on every access, so a caller should read this
     * once and observe that instance.
     */
    val stateLiveData: LiveData<OnboardingViewState>
        get() = Transformations.map(viewData) { it.first }

    /**
     * Before the first emission this builds a fresh default state, so copy() calls early on start
     * from NONE with empty names and no flags set. The one-shot flags (open, track, finish) are true
     * only in the state of the call that sets them, so later states don't repeat their actions.
     */
    private val currentState: OnboardingViewState
        get() = viewState.value?.first?.copy(shouldOpenHome = false, shouldTrackOnboardingEvent = false,
                shouldTrackAppLaunch = false, shouldOpenOtherApp = false, shouldOpenSignIn = false,
                finishApp = false) ?: OnboardingViewState(
                type = OnboardingType.NONE,
                marketName = String.getEmptyString(),
                openHomeView = OpenHomeView(false, false, false),
                trackOnboardingEvent = TrackOnboardingEvent(omnitureService),
                trackAppLaunch = TrackAppLaunch(omnitureService),
                openOtherApp = OpenOtherApp(String.getEmptyString())
        )

    /**
     * Shares the page name with trackPaywallEvent but sends a different actionName and a fixed
     * userAction.
     */
    private fun trackNotSignedIn() {
        omnitureService.trackAction(getApplication<Application>(), "Onboarding", "Paywall: Onboarding Not Signed In", actionName = "apponboarding", userAction = "Continue to app")
    }

    override fun onCleared() {
        // Disposing here stops pending section and config callbacks from writing viewState after
        // the view model is cleared.
        disposables.dispose()
        super.onCleared()
    }

    fun loadSections() {
        // Results are observed on the trampoline scheduler, so viewState.value is set on the
        // main thread.
        disposables.add(sectionService.findSections()
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.trampoline())
                .subscribe({ sections ->
                    sections.map {
                        // Sections are keyed by name, so when two sections share a name only the
                        // last one is kept.
                        PhoenixApplication.sections = it.map { section -> section.name as String to section }.toMap()
                        if (it.hasSections()) {
                            // The first section in the list becomes the current section.
                            PhoenixApplication.currentSectionId = it.first().name.toString()
                            viewState.value = Pair(currentState.copy(errorPresent = false), OnboardingViewHandler)
                        } else if (it.isEmpty()) {
                            // An empty list counts as an error, so a later onContinueClicked shows
                            // the server config error dialog instead of opening home.
                            LogEntriesService.instance.logError(getLogTag(), "Failure to Retrieve Sections.", "Empty Sections")
                            viewState.value = Pair(currentState.copy(errorPresent = true), OnboardingViewHandler)
                        }
                    }
                }, {
                    // A failed fetch is flagged the same way as an empty list, but nothing is
                    // logged.
                    viewState.value = Pair(currentState.copy(errorPresent = true), OnboardingViewHandler)
                }))
    }

    fun reset() {
        // Clearing loadingCookieConsent lets the click handlers act again.
        viewState.value = Pair(currentState.copy(loadingCookieConsent = false), OnboardingViewHandler)
    }

    fun onCreateView() {
        when (getMarketType(getApplication<Application>())) {
            MarketType.CORE -> {
                // Only the CORE market fetches the subscription config and sets
                // shouldShowCookieBanner.
                disposables.add(subscriptionService.getSubscriptionConfig()
                        .subscribeOn(RxSchedulers.io())
                        .observeOn(RxSchedulers.trampoline())
                        .subscribe({ config ->
                            when (config) {
                                is Some -> viewState.value = Pair(currentState.copy(
                                        type = if (config.t.active.getOrElse { false }) OnboardingType.NEW_CHANGES else OnboardingType.WELCOME,
                                        marketName = config.t.marketName.getOrElse { "" },
                                        shouldShowCookieBanner = true), OnboardingViewHandler)
                                else -> viewState.value = Pair(currentState.copy(type = OnboardingType.WELCOME, shouldShowCookieBanner = true), OnboardingViewHandler)
                            }
                        }, { throwable ->
                            LogEntriesService.instance.logEvent(getLogTag(), LogEntriesService.SubscriptionKeys.EVENT to "Failure to Retrieve Subscription Config",
                                    LogEntriesService.SubscriptionKeys.ERROR to "$throwable")
                            // On failure no state is published, so type keeps its previous value,
                            // which is NONE if nothing was emitted before.
                            Crashlytics.logException(throwable)
                        }))
            }
            MarketType.NICHE -> {
                // NICHE skips the config fetch and clears loadingCookieConsent without setting the
                // cookie banner flag.
                viewState.value = Pair(currentState.copy(
                        type = OnboardingType.WELCOME,
                        loadingCookieConsent = false), OnboardingViewHandler)
            }
            else -> {
            }
        }
        // Runs for every market type, and right away rather than after the config fetch completes.
        Apptentive.engage(getApplication<Application>(), "app_launch")
    }

    fun showRetry() {
        // finishApp is one-shot: currentState resets it on the next emission.
        viewState.value = Pair(currentState.copy(finishApp = true), OnboardingViewHandler)
    }

    fun retryLoadSections() {
        // The dialog is hidden before the reload, while errorPresent stays as it is until the new
        // result arrives.
        viewState.value = Pair(currentState.copy(shouldShowServerConfigErrorDialog = false), OnboardingViewHandler)
        loadSections()
    }

    fun showOfflineMessage() {
        // A fresh TrackOnboardingEvent is attached together with its one-shot flag.
        viewState.value = Pair(currentState.copy(
                shouldTrackOnboardingEvent = true,
                trackOnboardingEvent = TrackOnboardingEvent(omnitureService)), OnboardingViewHandler)
    }

    fun onSignInClicked(context: Context) {
        // Taps are ignored while cookie consent is still loading.
        if (currentState.loadingCookieConsent) return
        trackPaywallEvent("Paywall: Onboarding Sign in")
        AndroidCommons.setOnboardingScreenShown(context, true)
        viewState.value = Pair(currentState.copy(
                shouldOpenHome = true,
                openHomeView = OpenHomeView(false, true, false),
                shouldTrackOnboardingEvent = false,
                shouldTrackAppLaunch = false,
                shouldOpenSignIn = true), OnboardingViewHandler)
        // The host activity is finished only after the state that opens sign-in has been posted.
        context.finishHostActivity()
    }

    fun onContinueClicked(context: Context) {
        if (currentState.loadingCookieConsent) return

        // Onboarding is marked shown and tracked before the error check, so the error path also
        // records it.
        AndroidCommons.setOnboardingScreenShown(getApplication<Application>(), true)
        trackNotSignedIn()
        when {
            // With a section load error, the dialog is requested and the host activity stays open.
            currentState.errorPresent -> viewState.value = Pair(currentState.copy(
                    shouldShowServerConfigErrorDialog = true,
                    shouldTrackOnboardingEvent = false,
                    shouldTrackAppLaunch = false), OnboardingViewHandler)
            else -> {
                viewState.value = Pair(currentState.copy(
                        shouldOpenHome = true,
                        openHomeView = OpenHomeView(true, true, true),
                        shouldTrackOnboardingEvent = false,
                        shouldTrackAppLaunch = true,
                        trackAppLaunch = TrackAppLaunch(omnitureService)), OnboardingViewHandler)
                // Unlike the error branch, this path finishes the host activity after the
                // home-opening state is posted.
                context.finishHostActivity()
            }
        }
    }

    fun onSkipClicked(context: Context) {
        if (currentState.loadingCookieConsent) return
        trackPaywallEvent("Paywall: Onboarding Skip")

        AndroidCommons.setOnboardingScreenShown(context, true)
        // Here the host activity is finished before the home-opening state is posted, the reverse
        // of the sign-in and continue paths.
        context.finishHostActivity()

        viewState.value = Pair(currentState.copy(
                shouldOpenHome = true,
                openHomeView = OpenHomeView(true, true, true),
                shouldTrackOnboardingEvent = false,
                shouldTrackAppLaunch = false), OnboardingViewHandler)
    }

    fun trackNotificationOpening(pushIdentifiers: Option<Pair<String, String>>) {
        // Nothing happens when pushIdentifiers is empty.
        pushIdentifiers.map {
            NeolaneUtils.notifyAdobeCampaignOpening(it)
        }
    }

    fun setLoading(isLoading: Boolean) {
        // This sets shouldShowCookieBanner, not loadingCookieConsent, so it does not change
        // whether the click handlers are ignored.
        viewState.value = Pair(currentState.copy(shouldShowCookieBanner = isLoading), OnboardingViewHandler)
    }

    private fun trackPaywallEvent(action: String) {
        omnitureService.trackAction(getApplication<Application>(), "Onboarding", "Paywall: Onboarding Not Signed In", actionName = "apppaywallonboarding", userAction = action)
    }

    /**
     * True for any non-empty list.
     */
    private fun List<Section>.hasSections(): Boolean {
        return this.isEmpty().not()
    }
}

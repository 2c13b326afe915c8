/*
 * Drives the launch screen by watching network connectivity, loading sections and subscription
 * config, and posting a (state, handler) pair to navigationEvents, which the view reads through
 * liveNavigationEvents. Each connectivity result triggers loadSections. On success it stores the
 * sections on PhoenixApplication and picks onboarding or home. On failure it picks home from
 * cached data, onboarding, or a server config error dialog with a ten-second timeout. All Rx
 * subscriptions go into one CompositeDisposable, which is disposed in onCleared. isConnected is
 * written only by the connectivity stream and steers the failure path.
 */
package com.elnoro.phoenix.ema.viewmodel.launch

import android.app.Application
import android.net.NetworkInfo
import androidx.lifecycle.LiveData
import arrow.core.Option
import arrow.core.getOrElse
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.domain.Section
import com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionConfig
import com.elnoro.phoenix.ema.rx.RxSchedulers
import com.elnoro.phoenix.ema.services.ConfigService
import com.elnoro.phoenix.ema.services.StatusService
import com.elnoro.phoenix.ema.services.SubscriptionConfigService
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.SingleLiveEvent
import com.elnoro.phoenix.ema.util.common.getLogTag
import com.elnoro.phoenix.ema.util.common.getMarketType
import com.elnoro.phoenix.ema.util.neolane.NeolaneUtils
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.launch.handlers.FinishAppHandler
import com.elnoro.phoenix.ema.view.launch.handlers.LaunchRefreshHandler
import com.elnoro.phoenix.ema.view.launch.handlers.ServerConfigErrorDialogHandler
import com.elnoro.phoenix.ema.view.launch.handlers.StartHomeHandler
import com.elnoro.phoenix.ema.view.launch.handlers.StartOnboardingHandler
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class LaunchViewModel(
    private val sectionService: ConfigService,
    private val subscriptionService: SubscriptionConfigService,
    private val activeSubscriptionService: StatusService,
    private val omnitureService: OmnitureService,
    private val application: Application
) : BaseViewModel(application) {

    /**
     * Carries each navigation decision as a state paired with the handler that acts on it. Outside
     * code gets it only read-only, through liveNavigationEvents.
     */
    private val navigationEvents = SingleLiveEvent<Pair<LaunchState, ViewHandler<*>>>()

    val liveNavigationEvents: LiveData<Pair<LaunchState, ViewHandler<*>>>
        get() = navigationEvents

    /**
     * Holds every subscription started here, including the timer, so that onCleared disposes them
     * together.
     */
    private val disposables = CompositeDisposable()

    /**
     * Starts true, so a load failure before the first connectivity result is handled as if the
     * device were online.
     */
    private var isConnected: Boolean = true
    private var timerDisposable: Disposable? = null

    /**
     * Posts ServerConfigErrorDialog(false), the counterpart of the true value posted on failures.
     */
    fun dismissServerConfigError() =
        navigationEvents.setValue(Pair(ServerConfigErrorDialog(false), ServerConfigErrorDialogHandler))

    fun showFinishApp() =
        navigationEvents.setValue(Pair(FinishAppState, FinishAppHandler))

    /**
     * Reloads with shouldRefreshSections false, which is the default of loadSections.
     */
    fun refreshSections() = loadSections()

    override fun onCleared() {
        // Ends the connectivity, section, subscription-watch and timer streams, so none of them
        // post after the view model is gone.
        disposables.dispose()
        super.onCleared()
    }

    fun observeActiveSubscription() {
        // Kept in disposables so the watch stops in onCleared.
        disposables.add(activeSubscriptionService.startWatching(application))
    }

    /**
     * Passed as a callback to shouldShowMarketPrompt, which decides whether it runs. It saves the
     * version code and clears the onboarding-shown flag.
     */
    private fun updateSharedPreferences() {
        AndroidCommons.saveAppVersionCode(application)
        AndroidCommons.setOnboardingScreenShown(application, false)
    }

    fun startObservingConnectivity(shouldRefreshSections: Boolean) {
        observeConnectivity(shouldRefreshSections)
    }

    private fun loadSections(shouldRefreshSections: Boolean = false) {
        val findSections = sectionService.findSections(false)

        // An absent subscription config becomes a default SubscriptionConfig(), so the pair below
        // is still produced.
        val subscriptionFlowable: Flowable<SubscriptionConfig> = subscriptionService.getSubscriptionConfig().map {
            it.getOrElse { SubscriptionConfig() }
        }

        // Each sections result is paired with every subscription config emitted, so the success
        // handler may run and navigate more than once per load.
        disposables.add(findSections
            .flatMap { listSectionOption -> subscriptionFlowable.map { subscriptionConfig -> Pair(listSectionOption, subscriptionConfig) } }
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.trampoline())
            .subscribe(
                {
                    // A missing sections option is treated as an empty list.
                    val sections: List<Section> = it.first.getOrElse { listOf() }
                    // Keyed by name, so if two sections share a name, the later one in the list is
                    // kept.
                    val sectionMap = sections.map {
                        Pair(it.name as String, it)
                    }.toMap()

                    // Replaces any earlier map, even when the new list is empty.
                    PhoenixApplication.sections = sectionMap

                    if (hasSections(sections)) {
                        // The first section in the received order becomes the current one.
                        PhoenixApplication.currentSectionId = sections.first().name.toString()

                        // A missing active flag counts as false here.
                        if (AndroidCommons.shouldShowMarketPrompt(
                            application,
                            getMarketType(application),
                            it.second.active.getOrElse { false },
                            shouldRefreshSections,
                            ::updateSharedPreferences)) {

                            navigationEvents.setValue(Pair(StartOnboarding(false), StartOnboardingHandler))
                        } else {
                            navigationEvents.setValue(Pair(StartHome(omnitureService), StartHomeHandler))
                        }
                    } else if (sections.isEmpty()) {
                        // An empty list only logs, and no navigation event is posted.
                        LogEntriesService.instance.logError(this.getLogTag(), "Failure to Retrieve Sections.", "Empty Sections")
                    }
                }, {
                    // If offline with sections known, this goes home. Otherwise the market prompt
                    // check, with the subscription treated as inactive, picks onboarding or the
                    // error dialog.
                    LogEntriesService.instance.logError(this.getLogTag(), "Failure to Retrieve Section Data.", "Error launching the app")
                    // When offline and hasNoSections is false, this goes home only if hasSections
                    // also holds; otherwise nothing is posted.
                    if ((!isConnected && !AndroidCommons.hasNoSections())) {
                        if (AndroidCommons.hasSections()) {
                            navigationEvents.setValue(Pair(StartHome(omnitureService), StartHomeHandler))
                        }
                    } else if (AndroidCommons.shouldShowMarketPrompt(
                            application,
                            getMarketType(application),
                            false,
                            shouldRefreshSections,
                            ::updateSharedPreferences)) {
                        // Passes true here, whereas the success path passes false.
                        navigationEvents.setValue(Pair(StartOnboarding(true), StartOnboardingHandler))
                    } else {
                        navigationEvents.setValue(Pair(ServerConfigErrorDialog(true), ServerConfigErrorDialogHandler))
                        // Also schedules the TimeoutState event, ten seconds later.
                        startTimeout()
                    }
                }
            ))
    }

    fun trackNotificationOpening(pushIdentifiers: Option<Pair<String, String>>) {
        // Runs only when identifiers are present; None does nothing.
        pushIdentifiers.map {
            NeolaneUtils.notifyAdobeCampaignOpening(it)
        }
    }

    fun observeConnectivity(shouldRefreshSections: Boolean) {
        disposables.add(ReactiveNetwork
            .observeNetworkConnectivity(application)
            .flatMapSingle { connectivity -> if (connectivity.state() == NetworkInfo.State.CONNECTED) ReactiveNetwork.checkInternetConnectivity() else Single.fromCallable { false } }
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.trampoline())
            .subscribe(
                { connected: Boolean ->
                    isConnected = connected
                    // Offline with no sections shows the error dialog. Any other result, including
                    // every later network change, starts a fresh loadSections and adds another
                    // subscription.
                    if (AndroidCommons.hasNoSections() && !isConnected) {
                        navigationEvents.setValue(Pair(ServerConfigErrorDialog(true), ServerConfigErrorDialogHandler))
                    } else {
                        loadSections(shouldRefreshSections)
                    }
                },
                { error ->
                    isConnected = false
                    // An error ends this stream, so no later connectivity changes are observed.
                    LogEntriesService.instance.logError(this.getLogTag(), "Failed to Get Network.", error.message ?: "Check internet connectivity error")
                    if (AndroidCommons.hasNoSections()) {
                        navigationEvents.setValue(Pair(ServerConfigErrorDialog(true), ServerConfigErrorDialogHandler))
                    }
                }
            )
        )
    }

    private fun hasSections(sections: List<Section>) = sections.isNotEmpty()

    // Schedules a single timeout event after ten seconds
    private fun startTimeout() {
        // timerDisposable is never reset, so at most one timeout is scheduled in this view model's
        // life, however often the error dialog is posted.
        if (timerDisposable == null) {
            timerDisposable = Flowable.timer(10, TimeUnit.SECONDS)
                .subscribeOn(RxSchedulers.computation())
                .observeOn(RxSchedulers.trampoline())
                .subscribe { _ -> navigationEvents.setValue(Pair(TimeoutState, LaunchRefreshHandler)) }

            // Added to disposables so a pending timer is cancelled in onCleared.
            timerDisposable?.let {
                disposables.add(it)
            }
        }
    }
}

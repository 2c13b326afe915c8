/*
 * Drives the settings screen by putting pairs of a state and a view handler on one single-event
 * LiveData, which the view observes. Most user actions first record an analytics event through
 * trackEvent and then post a fixed state and handler. setupSettingsView combines links,
 * subscription config, the observed user and billing purchases joined with their SKU details, and
 * sets a full SettingsViewState on each emission. The same subscriber fills hasLocalPurchase,
 * which signOut reads, so setupSettingsView must have emitted once before signOut runs. Every Rx
 * subscription is added to one CompositeDisposable that is disposed in onCleared.
 */
package com.elnoro.phoenix.ema.viewmodel.settings

import android.app.Application
import androidx.lifecycle.LiveData
import arrow.core.Option
import arrow.core.Some
import arrow.core.getOrElse
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.session.SessionStarter
import com.elnoro.phoenix.ema.rx.RxSchedulers
import com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionConfig
import com.elnoro.phoenix.ema.domain.mpp.SubscriptionType
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.services.ConfigService
import com.elnoro.phoenix.ema.services.SubscriptionConfigService
import com.elnoro.phoenix.ema.services.UserSessionService
import com.elnoro.phoenix.ema.services.api.config.model.response.Links
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService.SubscriptionKeys.ERROR
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService.SubscriptionKeys.EVENT
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.AnalyticsUtils
import com.elnoro.phoenix.ema.util.common.Quadruple
import com.elnoro.phoenix.ema.util.common.SingleLiveEvent
import com.elnoro.phoenix.ema.util.common.getLogTag
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.settings.handlers.FinishActivityHandler
import com.elnoro.phoenix.ema.view.settings.handlers.OpenCreateAccountActivityHandler
import com.elnoro.phoenix.ema.view.settings.handlers.OpenManageSubscriptionsHandler
import com.elnoro.phoenix.ema.view.settings.handlers.OpenMessageCenterHandler
import com.elnoro.phoenix.ema.view.settings.handlers.OpenSignInActivityHandler
import com.elnoro.phoenix.ema.view.settings.handlers.OpenSubscribeActivityHandler
import com.elnoro.phoenix.ema.view.settings.handlers.OpenSystemSettingsHandler
import com.elnoro.phoenix.ema.view.settings.handlers.OpenUrlInBrowserHandler
import com.elnoro.phoenix.ema.view.settings.handlers.PushNotificationsStateHandler
import com.elnoro.phoenix.ema.view.settings.handlers.RestartAppViewStateHandler
import com.elnoro.phoenix.ema.view.settings.handlers.SettingsViewStateHandler
import com.elnoro.phoenix.ema.view.settings.handlers.SignOutHandler
import com.elnoro.phoenix.ema.view.settings.handlers.SuccessfulSigninHandler
import com.jalvivo.rxbilling.client.RxBilling
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable

class SettingsViewModel(
    private val authHelper: SessionStarter,
    val userService: UserSessionService,
    private val sectionService: ConfigService,
    private val omnitureService: OmnitureService,
    private val subscriptionService: SubscriptionConfigService,
    private val rxBilling: RxBilling,
    application: Application) : BaseViewModel(application) {

    /**
     * Last known notification permission; refreshPushNotificationsState compares against it so
     * Alerts On or Off is tracked only when the value changes.
     */
    private var alertsEnabled: Boolean = false
    /**
     * Whether any configured product has a purchase, regardless of sign-in, and its subscription
     * type; written only by setupSettingsView's subscriber and read by signOut.
     */
    private lateinit var hasLocalPurchase: Pair<Boolean,SubscriptionType?>
    /**
     * Carries the current state together with the handler the view applies to it; written with
     * postValue from any thread, and with setValue in setupSettingsView.
     */
    private val viewState = SingleLiveEvent<Pair<SettingsState, ViewHandler<*>>>()
    val viewStateStream: LiveData<Pair<SettingsState, ViewHandler<*>>>
        get() = viewState

    private val disposables = CompositeDisposable()

    /**
     * Disposing first stops the pending Rx callbacks before the base class finishes its own
     * cleanup.
     */
    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    fun openExternalLink(url: String, title: String) {
        // The visitor id is appended to the URL before it is handed to the browser handler; the
        // analytics event itself does not include the URL.
        val externalLink = AnalyticsUtils.appendVisitorId(url)
        trackEvent("External Link", "appexternallink", mapOf("appnav" to "Navigation"))
        viewState.postValue(Pair(OpenUrlInBrowser(externalLink, title), OpenUrlInBrowserHandler))
    }


    fun showSuccessfulSignin(userName: String, subscriptionName: String, subscriptionExpiryDate: String) {
        viewState.postValue(Pair(SuccessfulSignIn(userName, subscriptionName, subscriptionExpiryDate), SuccessfulSigninHandler))
    }

    fun setQaEnvironment(qaEnvironment: Boolean) {
        // The restart state is posted only after the async write completes on the io scheduler; if
        // the write fails, ErrorLogger logs it and no restart is posted.
        val disposable = AndroidCommons.setQaEnvironmentAsync(getApplication(), qaEnvironment)
                .subscribeOn(RxSchedulers.io())
                .subscribe({ viewState.postValue(Pair(RestartAppViewState(qaEnvironment), RestartAppViewStateHandler)) }, ErrorLogger.instance)
        disposables.add(disposable)
    }

    fun showSignInCreateAccount() {
        trackEvent("Paywall: Sign in/Create Account", "appsettings", hashMapOf())
        viewState.postValue(Pair(NotSignedIn, OpenCreateAccountActivityHandler))}

    fun openMessageCenter() { viewState.postValue(Pair(ContactSupport, OpenMessageCenterHandler)) }

    fun finishActivity() { viewState.postValue(Pair(LoadingState, FinishActivityHandler)) }

    fun openManageSubscriptions() {
        trackEvent("Paywall: Manage Google Play Subscription", "appsettings", hashMapOf())
        viewState.postValue(Pair(SignInRequired, OpenManageSubscriptionsHandler))
    }

    fun openSystemSettings() { viewState.postValue(Pair(SignOutConfirmation, OpenSystemSettingsHandler)) }

    fun openSignIn() {
        trackEvent("Paywall: Sign in", "appsettings", hashMapOf())
        viewState.postValue(Pair(RateApp, OpenSignInActivityHandler))
    }

    /**
     * Posts the sign-out state, then clears the session and logs the user out on the io scheduler.
     * On success it logs the event and overwrites the stored JWT token with an empty string; on
     * failure it only logs the error.
     */
    fun signOut() {
        trackEvent("Paywall: Sign Out", "appsettings", hashMapOf())
        val disposable = Single.fromCallable {
            // hasLocalPurchase is lateinit, so this needs setupSettingsView to have emitted once.
            // Otherwise the callable throws before the session is cleared, and only the error
            // callback runs.
            viewState.postValue(Pair(SignOut(Some(hasLocalPurchase)), SignOutHandler))
            authHelper.clearSession()
            userService.logOutUser()
        }
                .subscribeOn(RxSchedulers.io())
                .subscribe({LogEntriesService.instance.logEvent(this.getLogTag(), EVENT to "Sign out success")
                     AndroidCommons.saveEeditionJwtToken(getApplication(), "")
                            },
                        {
                            LogEntriesService.instance.logEvent(this.getLogTag(), EVENT to "Sign out error", ERROR to it.toString())
                        })
        disposables.add(disposable)
    }

    fun openSubscribe() {
        trackEvent("Paywall: Subscribe", "appsettings", hashMapOf())
        viewState.postValue(Pair(ManageSubscription, OpenSubscribeActivityHandler))
    }

    /**
     * Tracks Alerts On or Off only when the permission differs from the stored value. For example,
     * stored false and now true tracks Alerts On once, and a second call tracks nothing. The state
     * is posted on every call, changed or not.
     */
    fun refreshPushNotificationsState() {
        val enabled: Boolean = AndroidCommons.areNotificationsEnabled(getApplication())
        if (alertsEnabled != enabled) {
            alertsEnabled = enabled
            if (enabled) {
                trackEvent("Alerts On", "appsettings", mapOf("appnav" to "Navigation"))
            } else {
                trackEvent("Alerts Off", "appsettings", mapOf("appnav" to "Navigation"))
            }
        }
        viewState.postValue(Pair(PushNotificationsState(alertsEnabled), PushNotificationsStateHandler))
    }

    fun setupSettingsView() {

        // Seeding the stored permission here means a later refresh tracks only real changes, not
        // the first reading.
        alertsEnabled = AndroidCommons.areNotificationsEnabled(getApplication())
        val links = sectionService.getLinks()
        val subscriptionConfig = subscriptionService.getSubscriptionConfig()
        val user = userService.observeUser()

        // Turns each config emission into the list of defined SKU ids, then asks billing for their
        // details. For example, three products where one has no id give two ids. A missing config
        // or product list gives an empty id list.
        val skuDetailsFlowable = subscriptionService.getSubscriptionConfig()
                .map {
                    it.getOrElse { SubscriptionConfig() }.products
                }
                .map { products ->
                    products.getOrElse {
                        listOf()
                    }.map { product ->
                        product.skuId
                    }.mapNotNull { skuId ->
                        skuId.orNull()
                    }
                }
                .flatMap { skus -> rxBilling.querySkuDetails(skus).toFlowable() }

        // zip pairs the nth purchase result with the nth details result and joins them with
        // SkuPairJoiner. Any error from either query or the join becomes one empty list, so
        // combineLatest still gets a fourth value and can emit.
        val subscriptions = Flowable.zip<List<Purchase>, List<SkuDetails>, List<Pair<Purchase, SkuDetails>>>(
                rxBilling.querySubscriptionSkuDetails().toFlowable(),
                skuDetailsFlowable,
                SkuPairJoiner.instance
        ).onErrorReturnItem(listOf())

        // combineLatest emits only after all four sources have emitted, and then again whenever
        // any one of them emits, always using the latest values. Work is subscribed on io and the
        // result is observed through RxSchedulers.trampoline().
        val disposable = Flowable.combineLatest<Option<Links>, Option<SubscriptionConfig>, Option<User>, List<Pair<Purchase, SkuDetails>> , Quadruple<Option<Links>, Option<SubscriptionConfig>, Option<User>, List<Pair<Purchase, SkuDetails>>>>(links, subscriptionConfig, user, subscriptions, QuadrupleCombiner.instance)
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.trampoline())
            .subscribe (
                { (first, second, third, fourth) ->

                    val lastPurchase = fourth.filter {   purchase ->
                        second.orNull()?.let { config ->
                            config.products.getOrElse {
                                // A missing product list matches no purchase, and a product
                                // without an id is compared using an empty string.
                                listOf()
                            }.any { product ->
                                product.skuId.getOrElse { "" } in purchase.first.skus
                            }
                        }?: false
                    }.maxByOrNull { it.first.purchaseTime }
                            .takeIf { newest -> third.isEmpty() }


                    // lastPurchase is the newest purchase of a configured product, kept only while
                    // no user is present. For example, matching purchases at times 100 and 200
                    // with no user give the one at 200, while any user gives null, so hasPurchase
                    // is false.
                    val hasPurchase = (lastPurchase?.let {  true } ?: false)
                    // The type comes from the matched detail's subscription period; when there is
                    // no purchase, fromIsoCode receives null.
                    val purchaseType = SubscriptionType.fromIsoCode(lastPurchase?.second?.subscriptionPeriod)
                    val hasPurchaseNeedsSignIn = Pair(hasPurchase,purchaseType)

                    // Same filter as above but without the user check, so a purchase counts whether
                    // or not a user is signed in; sorting descending and taking the first is the
                    // newest one.
                    val lastPurchaseLocal =  fourth.filter {   purchase ->
                        second.orNull()?.let { config ->
                            config.products.getOrElse {
                                listOf()
                            }.any { product ->
                                product.skuId.getOrElse { "" } in purchase.first.skus
                            }
                        }?: false
                    }
                            .sortedByDescending { it.first.purchaseTime }
                            .firstOrNull()

                    val hasPurchaseAlways = (lastPurchaseLocal?.let {  true } ?: false)
                    val purchaseTypeAlways  = SubscriptionType.fromIsoCode(lastPurchaseLocal?.second?.subscriptionPeriod)
                    // Kept in the field, not just in the view state, because signOut later passes
                    // it into the SignOut state.
                    hasLocalPurchase = Pair(hasPurchaseAlways,purchaseTypeAlways)

                    // Set at once rather than posted, as this runs on the trampoline (main thread)
                    // scheduler inside the subscription.
                    viewState.setValue(Pair(SettingsViewState(alertsEnabled,
                            first,
                            second,
                            third,
                            userService.isLoggedIn(),
                            hasPurchaseNeedsSignIn,
                            hasLocalPurchase,
                            AndroidCommons.isQaEnvironment(getApplication())),
                            SettingsViewStateHandler))},

                    {
                        // An error from the links, config or user streams ends this subscription
                        // after logging, so no further view states come from it. Billing errors
                        // never arrive here because they were already turned into an empty list.
                        LogEntriesService.instance.logEvent(this.getLogTag(), EVENT to "Failure to retrieve about links, subscription status or product details", ERROR to it.toString())
                    }
            )
        disposables.add(disposable)
    }

    /**
     * Every settings action uses "Settings" for both page names; category becomes the action name
     * and eventTitle becomes the user action.
     */
    private fun trackEvent(eventTitle: String, category: String, additionalParams: Map<String, String>) {
        omnitureService.trackAction(
                getApplication(),
                "Settings",
                "Settings",
                actionName = category,
                userAction = eventTitle,
                params = additionalParams
        )
    }
}

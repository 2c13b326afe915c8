/*
 * Runs a subscription paywall screen. setupPurchaseView loads about links, the subscription config
 * and billing sku details, zips them into a PurchaseViewState, and starts listening for billing
 * updates. A verified purchase triggers a sync through the account service: the account is linked,
 * entitlements are fetched, and the user is logged in again with the new access. Two LiveData
 * streams carry a state paired with the view handler that should apply it: one for the main view
 * and one for the network error banner. Dialogs carry request codes 1 and 2, which the view passes
 * back to handleRequestCode, and onCleared disposes every subscription.
 */
package com.elnoro.phoenix.ema.viewmodel.signin.purchase

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.NetworkInfo
import android.provider.Settings
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.getOrElse
import arrow.core.none
import arrow.core.toOption
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.SkuDetails
import com.jalvivo.rxbilling.client.PurchasesUpdate
import com.jalvivo.rxbilling.client.RxBilling
import com.jalvivo.rxbilling.exception.BillingException
import com.github.pwittchen.reactivenetwork.library.rx2.Connectivity
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.domain.analytics.NewsAnalyticsPayload
import com.elnoro.phoenix.ema.domain.config.subscriptions.Product
import com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionConfig
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.rx.RxSchedulers
import com.elnoro.phoenix.ema.services.ConfigService
import com.elnoro.phoenix.ema.services.MppService2
import com.elnoro.phoenix.ema.services.SubscriptionConfigService
import com.elnoro.phoenix.ema.services.UserSessionService
import com.elnoro.phoenix.ema.services.api.config.model.response.Links
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService.SubscriptionKeys
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.billing.SecurityHelper
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.finishHostActivity
import com.elnoro.phoenix.ema.util.common.getLogTag
import com.elnoro.phoenix.ema.util.inappbrowser.CustomTabsLauncher
import com.elnoro.phoenix.ema.util.ui.AlertDialogContent
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.signin.purchase.handlers.PurchaseNetworkErrorHandler
import com.elnoro.phoenix.ema.view.signin.purchase.handlers.PurchaseViewHandler
import com.miamiherald.droid.dolphinsfball.R
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function
import io.reactivex.functions.Function3

/**
 * Every Rx subscription made here goes into disposables and is released in onCleared. State
 * updates always copy the latest posted state, so flags set by earlier calls carry over unless a
 * call overwrites them.
 */
class PurchaseViewModel(
    private val subscriptionService: SubscriptionConfigService,
    private val sectionService: ConfigService,
    private val omnitureService: OmnitureService,
    private val userService: UserSessionService,
    private val mppService: MppService2,
    private val rxBilling: RxBilling,
    private val securityHelper: SecurityHelper,
    application: Application
) : BaseViewModel(application) {

    /**
     * Drops the handler half of the pair, so observers of data get only the view state.
     */
    private object StateSelector : androidx.arch.core.util.Function<Pair<PurchaseViewState, ViewHandler<*>>, PurchaseViewState> {
        override fun apply(t: Pair<PurchaseViewState, ViewHandler<*>>): PurchaseViewState {
            return t.first
        }
    }

    /**
     * Runs a real reachability check only when the network reports CONNECTED. Any other state maps
     * straight to false, so a true result needs both a connected network and a passing check.
     */
    private object ConnectivityChecker : Function<Connectivity, Single<Boolean>> {
        override fun apply(t: Connectivity): Single<Boolean> {
            return when (t.state()) {
                NetworkInfo.State.CONNECTED -> {
                    ReactiveNetwork.checkInternetConnectivity()
                }
                else -> {
                    Single.just(false)
                }
            }
        }
    }

    /**
     * Packs the three zipped values into one Triple so the subscriber can read links, config and
     * product pairs together.
     */
    private object AboutLinksSkuZipper : Function3<Links, SubscriptionConfig, List<Pair<Product, SkuDetails>>, Triple<Links, SubscriptionConfig, List<Pair<Product, SkuDetails>>>> {

        override fun apply(
            t1: Links,
            t2: SubscriptionConfig,
            t3: List<Pair<Product, SkuDetails>>
        ): Triple<Links, SubscriptionConfig, List<Pair<Product, SkuDetails>>> {
            return Triple(t1, t2, t3)
        }
    }

    /**
     * Once disposed in onCleared, the composite disposes anything added to it afterwards right
     * away, so later subscriptions end immediately.
     */
    private var disposables = CompositeDisposable()

    /**
     * Every main view update is written here as a pair of state and handler. Both currentViewState
     * and data read from this field.
     */
    private val viewStateData: MutableLiveData<Pair<PurchaseViewState, ViewHandler<*>>> = MutableLiveData()
    val viewStateDataLiveData: LiveData<Pair<PurchaseViewState, ViewHandler<*>>>
        get() = viewStateData

    /**
     * Transformations.map only recomputes while data has an active observer.
     */
    private val viewState: LiveData<PurchaseViewState> =
        Transformations.map(viewStateData, PurchaseViewModel.StateSelector)
    val data: LiveData<PurchaseViewState>
        get() = viewState

    /**
     * Holds the network banner state, which is kept apart from the main view state. Only the
     * connectivity stream and showSignIn write to it.
     */
    private val purchaseStateData: MutableLiveData<Pair<PurchaseErrorViewState, ViewHandler<*>>> =
        MutableLiveData()
    val purchaseStateLiveData: LiveData<Pair<PurchaseErrorViewState, ViewHandler<*>>>
        get() = purchaseStateData

    /**
     * Guards against subscribing to connectivity twice. It is never reset to null, so later calls
     * do nothing for the life of the view model.
     */
    private var networkDisposable: Disposable? = null

    /**
     * Stays none until setNewsData is called. It is only read when a purchase success is tracked.
     */
    private var newsData: Option<NewsAnalyticsPayload> = none()

    /**
     * Stays -1 until setRequestCode is called. It is stored with the direct conversion when a
     * purchase is verified.
     */
    private var requestCode = -1

    /**
     * Falls back to a default state before anything has been posted, so each copy() always has a
     * base to build on.
     */
    private val currentViewState: PurchaseViewState
        get() = viewStateData.value?.first ?: PurchaseViewState()

    /**
     * Same fallback idea for the banner state, so copy() works on the very first connectivity
     * result.
     */
    private val currentPurchaseState: PurchaseErrorViewState
        get() = purchaseStateData.value?.first ?: PurchaseErrorViewState()

    private fun showLoading() {
        // Clears dialogContent so a dialog that was already shown, such as the sync failure, does
        // not show again during loading.
        val newState = currentViewState.copy(dialogContent = null, isLoading = Option.just(true))
        viewStateData.value = Pair(newState, PurchaseViewHandler)
    }

    /**
     * Reached through request code 2, the retry button of the sync failure dialog. A missing user
     * only stops the loading indicator and shows no dialog. A present user goes through
     * loadPurchaseState.
     */
    private fun syncPurchases() {

        showLoading()

        disposables.add(
            userService.observeUser()
                .flatMap { user ->
                    when (user) {
                        is None -> {
                            LogEntriesService.instance.logEvent(
                                getLogTag(),
                                SubscriptionKeys.EVENT to "Purchase sync error",
                                SubscriptionKeys.ERROR to "User shouldn't be empty!"
                            )

                            Flowable.just<Pair<PurchaseViewState, ViewHandler<*>>>(
                                Pair(
                                    currentViewState.copy(
                                        isLoading = Option.just(false)
                                    ), PurchaseViewHandler
                                )
                            )
                        }
                        is Some -> {
                            loadPurchaseState(user.t)
                        }
                    }
                }
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.trampoline())
                .subscribe(
                    { viewStateData.value = it }) {
                    // loadPurchaseState already turns its own stage errors into failure states.
                    // This handler mostly catches errors coming from observeUser itself.
                    viewStateData.value = buildSyncFailedState()
                }
        )
    }

    /**
     * Returns the pair instead of posting it, so it can be used both inside onErrorReturn and in
     * subscribe error handlers. It copies currentViewState as it is at call time.
     */
    private fun buildSyncFailedState(): Pair<PurchaseViewState, ViewHandler<*>> {

        // Request code 2 retries the purchase sync
        val newState = currentViewState.copy(
            dialogContent = AlertDialogContent(
                getString(R.string.failed_sync),
                getString(R.string.failed_sync_message),
                getString(R.string.retry),
                cancelOnTouchOutside = false,
                requestCode = 2
            ), isLoading = Option.just(false)
        )

        return Pair(newState, PurchaseViewHandler)
    }

    /**
     * Called when billing is unavailable during setup. Its request code 1 later leads
     * handleRequestCode to open the add account screen. isLoading is left at its previous value.
     */
    private fun showSignInDialog() {
        trackOmnitureEvent("Paywall: Google Play Purchase Failure")

        // Request code 1 opens the add account settings
        val newState = currentViewState.copy(
            dialogContent = AlertDialogContent(
                getString(R.string.purchase_sign_in_dialog_title),
                getString(R.string.purchase_sign_in_dialog_message),
                getString(R.string.purchase_sign_in_dialog_positive_btn_label),
                cancelOnTouchOutside = false,
                requestCode = 1
            )
        )

        val handler = PurchaseViewHandler

        viewStateData.value = Pair(newState, handler)
    }

    /**
     * Called after each verified purchase. Unlike syncPurchases, it keeps any current dialog, logs
     * the error, and reacts to a missing user by setting shouldShowSettings instead of only
     * stopping the loader.
     */
    private fun retrySync() {
        val newState = currentViewState.copy(isLoading = Option.just(true))
        viewStateData.value =
            Pair(newState, PurchaseViewHandler)

        disposables.add(
            userService.observeUser()
                .flatMap { user ->
                    when (user) {
                        is None -> Flowable.just<Pair<PurchaseViewState, ViewHandler<*>>>(
                            Pair(
                                currentViewState.copy(
                                    shouldShowSettings = Option.just(
                                        true
                                    )
                                ), PurchaseViewHandler
                            )
                        )
                        is Some -> {
                            loadPurchaseState(user.t)
                        }
                    }
                }
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.trampoline())
                .subscribe({ viewStateData.value = it },
                    {
                        viewStateData.value =
                            buildSyncFailedState()

                        LogEntriesService.instance.logEvent(
                            getLogTag(),
                            SubscriptionKeys.EVENT to "Purchase sync error",
                            SubscriptionKeys.ERROR to "$it"
                        )
                    }
                )
        )
    }

    /**
     * Tracks the cancel and asks the view to close itself through shouldDismiss.
     */
    fun onSubscribeCancel() {
        trackOmnitureEvent("Paywall: Google Play Subscribe Cancel")

        val newState = currentViewState.copy(shouldDismiss = Option.just(true))

        viewStateData.value = Pair(newState, PurchaseViewHandler)
    }

    /**
     * Sets the same dismiss flag as onSubscribeCancel but sends no analytics event.
     */
    fun dismissLoading() {
        val newState = currentViewState.copy(shouldDismiss = Option.just(true))

        viewStateData.value = Pair(newState, PurchaseViewHandler)
    }

    /**
     * Each connectivity change becomes a boolean that drives the banner state. The null check
     * keeps this to one subscription.
     */
    fun observeNetworkConnectivity() {
        if (networkDisposable == null) {
            networkDisposable = ReactiveNetwork
                .observeNetworkConnectivity(getApplication())
                .flatMapSingle(ConnectivityChecker)
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.trampoline())
                .doOnNext {
                    // Logs every boolean result, whether connected or not.
                    LogEntriesService.instance.logEvent(
                        getLogTag(),
                        SubscriptionKeys.EVENT to "Internet connection change",
                        SubscriptionKeys.OBJECT to "$it"
                    )
                }
                .doOnError {
                    LogEntriesService.instance.logException(
                        getLogTag(),
                        it,
                        SubscriptionKeys.EVENT to "Internet connection change",
                        SubscriptionKeys.ERROR to "$it"
                    )
                }
                .subscribe({
                    val currentState = currentPurchaseState
                    // The retry prompt shows only when the network is down and the current state
                    // is not already flagged as missing a connection. When retry shows, the error
                    // flag is cleared. Otherwise the error flag keeps its value, so a closed banner
                    // stays closed. The first two arguments of copy are the error flag and the retry
                    // flag, in that order.
                    val showRetry = !it && !currentState.missingConnection
                    val isError = if (showRetry) false else currentState.hasShownError
                    // Worked example: result false with missingConnection false gives showRetry
                    // true and isError false. Result true gives showRetry false, and isError keeps
                    // hasShownError.
                    purchaseStateData.value =
                        Pair(currentPurchaseState.copy(isError, showRetry), PurchaseNetworkErrorHandler)
                }, {
                    // When the stream fails it ends, so this is the last banner update. Following
                    // the argument order noted above, it sets the error flag to false and the
                    // retry flag to true.
                    purchaseStateData.value =
                        Pair(currentPurchaseState.copy(false, true), PurchaseNetworkErrorHandler)
                })

            // Adding it to disposables lets onCleared end it. networkDisposable itself only guards
            // against a second subscription.
            networkDisposable?.let { disposables.add(it) }
        }
    }

    /**
     * Subscribes to billing updates first, so that purchases launched later through
     * onPurchaseClick reach handlePurchasesResult. Calling this again adds another billing
     * subscription and loads the data again.
     */
    fun setupPurchaseView() {
        disposables.add(
            rxBilling.observeUpdates().subscribe({
                handlePurchasesResult(it)
            }, {
                LogEntriesService.instance.logEvent(
                    getLogTag(),
                    SubscriptionKeys.EVENT to "Billing library init error",
                    SubscriptionKeys.ERROR to "$it"
                )
            })
        )

        // An empty links Option becomes an error, which fails the whole zip below.
        val aboutLinksFlowable =
            sectionService.getLinks().map {
                it.getOrElse { throw IllegalStateException("Links must not be empty") }
            }

        // Each chain built on this Flowable makes its own subscription to it: products, sku
        // details, and the final zip through subscriptionFlowable.
        val subscriptionConfig = subscriptionService.getSubscriptionConfig()

        val subscriptionFlowable =
            subscriptionConfig.map {
                it.getOrElse { throw IllegalStateException("Subscription config must not be empty") }
            }

        val productsFlowable =
            subscriptionFlowable.map {
                it.products.getOrElse { throw IllegalStateException("Products must not be empty") }
            }

        // Derives the product list again, drops products without a sku id, and queries details for
        // the rest. For example, ids [a, none, b] lead to a query for [a, b].
        val skuDetailsFlowable =
            subscriptionConfig.map {
                it.getOrElse { throw IllegalStateException("Subscription config must not be empty") }.products
            }.map { products ->
                products.getOrElse { throw IllegalStateException("Products must not be empty") }.map { product ->
                    product.skuId
                }.mapNotNull { it.orNull() }
            }.flatMap { skuIds ->
                rxBilling.querySkuDetails(skuIds).toFlowable()
            }

        // Pairs every product with the sku details of the same sku id
        val productSkuPairsFlowable =
            Flowable.zip(productsFlowable, skuDetailsFlowable,
                BiFunction<List<Product>, List<SkuDetails>, List<Pair<Product, SkuDetails>>> { products, skuDetails ->
                    products.map { product ->
                        product to skuDetails.first { it.sku == product.skuId.getOrElse { "" } }
                    }
                })

        // zip emits only once all three sources have emitted, pairing their nth items.
        disposables.add(
            Flowable.zip(
                aboutLinksFlowable,
                subscriptionFlowable,
                productSkuPairsFlowable,
                AboutLinksSkuZipper
            )
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.trampoline())
                .subscribe({
                    val links = it.first
                    val privacyPolicyUrl = links.privacyPolicy
                    val termsOfUseUrl = links.termsOfService
                    // A missing market name or url becomes an empty string.
                    val marketName = it.second.marketName.getOrElse { "" }
                    val marketUrl = it.second.marketUrl.getOrElse { "" }
                    val products = it.third

                    // Builds a new state instead of copying, so flags and any dialog from earlier
                    // states are reset here.
                    val newState =
                        PurchaseViewState(
                            marketName,
                            marketUrl,
                            termsOfUseUrl,
                            privacyPolicyUrl,
                            products
                        )

                    val viewHandler = PurchaseViewHandler

                    viewStateData.value = Pair(newState, viewHandler)
                }, {

                    // Only an unavailable billing service shows the sign-in dialog. Every other
                    // error is only logged, and the view keeps its previous state.
                    if (it is BillingException.BillingUnavailableException) {
                        showSignInDialog()
                    }

                    LogEntriesService.instance.logEvent(
                        getLogTag(),
                        SubscriptionKeys.EVENT to "Failure to retrieve about links, subscription status or product details",
                        SubscriptionKeys.ERROR to "$it"
                    )
                })
        )
    }

    override fun onCleared() {
        // Disposes the billing, network, setup, sync and purchase flow subscriptions together.
        disposables.dispose()
        super.onCleared()
    }

    /**
     * Sends the cancel event without changing any state, unlike onSubscribeCancel.
     */
    fun trackSubscribeCancel() {
        trackOmnitureEvent("Paywall: Google Play Subscribe Cancel")
    }

    /**
     * Sets hasShownError to true. The connectivity handler keeps this value until a retry prompt
     * clears it.
     */
    fun showSignIn() {
        val newState =
            currentPurchaseState.copy(hasShownError = true)

        purchaseStateData.value = Pair(newState, PurchaseNetworkErrorHandler)
    }

    fun setRequestCode(code: Int) {
        requestCode = code
    }

    fun setNewsData(newsData: NewsAnalyticsPayload) {
        // The parameter is non-null, so toOption always gives Some here.
        newsData.toOption().also { this.newsData = it }
    }

    /**
     * Code 1 comes from the sign-in dialog and code 2 from the sync failure dialog. Any other code
     * is ignored.
     */
    fun handleRequestCode(context: Context, code: Int) {
        when (code) {
            1 -> openAddAccountSettings(context)
            2 -> syncPurchases()
        }
    }

    fun openExternalLink(context: Context, url: String) {
        // Tracks the click before launching, so the event is sent even if the launch fails.
        trackOmnitureEvent("External Link")

        CustomTabsLauncher.launchUrl(url, context)
    }

    /**
     * The analytics label depends on a substring of the sku id. "monthly" is checked first, so an
     * id containing both words counts as monthly, and a missing id goes to the else branch. The
     * purchase result does not arrive here: it comes through the billing subscription made in
     * setupPurchaseView. The subscribe below only reports whether the flow started.
     */
    fun onPurchaseClick(activity: Activity, product: Pair<Product, SkuDetails>) {
        product.first.skuId.getOrElse { "" }.also {
            when {
                it.contains("monthly") -> trackOmnitureEvent("Paywall: Google Play Monthly ")
                it.contains("annual") -> trackOmnitureEvent("Paywall: Google Play Annual")
                else -> trackOmnitureEvent("")
            }
        }

        disposables.add(
            rxBilling.launchFlow(
                activity,
                BillingFlowParams.newBuilder()
                    .setSkuDetails(product.second)
                    .build()
            )
                .subscribe({
                    LogEntriesService.instance.logEvent(
                        getLogTag(),
                        SubscriptionKeys.EVENT to "Purchase product flow started successfully"
                    )
                }, {
                    LogEntriesService.instance.logEvent(
                        getLogTag(),
                        SubscriptionKeys.EVENT to "Purchase product flow didn't start",
                        SubscriptionKeys.ERROR to "$it"
                    )
                })
        )
    }

    fun openAccountSettings(context: Context, code: Int) {
        // Finishes the host activity only for code 1. Any other code does nothing.
        if (code == 1) {
            context.finishHostActivity()
        }
    }

    fun openSignInSettings(context: Context, code: Int) {
        // Finishes the host activity only for code 2. Any other code does nothing.
        if (code == 2) {
            context.finishHostActivity()
        }
    }

    /**
     * Handles each purchase in the update on its own. Every verified purchase saves a conversion,
     * tracks a success, and starts its own retrySync, so two verified purchases start two syncs.
     */
    private fun processSuccessfulPurchases(purchases: PurchasesUpdate) {
        for (purchase in purchases.purchases) {
            val purchaseData = purchase.originalJson
            val signature = purchase.signature

            // An empty verification result counts as a failed verification.
            if (securityHelper.verify("xxxxxxxxxxxxxxxxx", purchaseData, signature).getOrElse { false }) {
                LogEntriesService.instance.logEvent(
                    getLogTag(),
                    SubscriptionKeys.EVENT to "Purchase verification successful",
                    SubscriptionKeys.OBJECT to "sku: ${purchase.skus}, time: ${purchase.purchaseTime}"
                )

                // Stores the request code given earlier through setRequestCode, or -1 if it was
                // never set.
                AndroidCommons.saveDirectConversion(getApplication(), requestCode)

                trackOmnitureEvent("Paywall: Google Play Purchase Success")

                retrySync()

            } else {
                trackOmnitureEvent("Paywall: Google Play Purchase Failure")

                LogEntriesService.instance.logEvent(
                    getLogTag(),
                    SubscriptionKeys.EVENT to "Purchase verification error",
                    SubscriptionKeys.ERROR to "Could not verify the purchase"
                )
            }
        }
    }

    /**
     * Only code 0 goes on to verification. Code 1 is tracked as a cancel. Codes 2, 5, 7 and every
     * other code are logged with the code and tracked as a purchase failure.
     */
    private fun handlePurchasesResult(purchases: PurchasesUpdate) {
        // Response code of the purchases update
        when (purchases.code) {
            0 -> {
                processSuccessfulPurchases(purchases)
            }

            1 -> {
                LogEntriesService.instance.logEvent(
                    getLogTag(),
                    SubscriptionKeys.EVENT to "Purchases update: User cancelled purchase"
                )

                trackOmnitureEvent("Paywall: Google Play Subscribe Cancel")
            }

            2 -> {
                LogEntriesService.instance.logEvent(
                    getLogTag(),
                    SubscriptionKeys.EVENT to "Purchases update: Item unavailable",
                    SubscriptionKeys.ERROR to "code ${purchases.code}"
                )

                trackOmnitureEvent("Paywall: Google Play Purchase Failure")
            }

            5 -> {
                LogEntriesService.instance.logEvent(
                    getLogTag(),
                    SubscriptionKeys.EVENT to "Your app's configuration is incorrect. Review in the Google Play Console. Possible causes of this error include: APK is not signed with release key; SKU productId mismatch.",
                    SubscriptionKeys.ERROR to "code ${purchases.code}"
                )

                trackOmnitureEvent("Paywall: Google Play Purchase Failure")
            }

            7 -> {
                LogEntriesService.instance.logEvent(
                    getLogTag(),
                    SubscriptionKeys.EVENT to "Purchases update: Already owned items",
                    SubscriptionKeys.ERROR to "code ${purchases.code}"
                )

                trackOmnitureEvent("Paywall: Google Play Purchase Failure")
            }

            else -> {
                LogEntriesService.instance.logEvent(
                    getLogTag(),
                    SubscriptionKeys.EVENT to "Purchases update: Other error BillingClient.BillingResponse error",
                    SubscriptionKeys.ERROR to "code ${purchases.code}"
                )

                trackOmnitureEvent("Paywall: Google Play Purchase Failure")
            }
        }
    }


    /**
     * Chains getMppInfo, then linkAccount, then fetchEntitlements. It ends by logging in a copy of
     * the user with the fetched entitlements and posting a state that sets shouldDismiss and
     * isPurchaseSynced. The inner onErrorReturn covers entitlement errors and the outer one covers
     * info and link errors. Both give the sync failure state, so these stages do not error the
     * returned Flowable.
     */
    private fun loadPurchaseState(user: User): Flowable<Pair<PurchaseViewState, ViewHandler<*>>> {

        return mppService
            .getMppInfo()
            .flatMap { nativeBilling ->
                mppService.linkAccount(user, nativeBilling).subscribeOn(RxSchedulers.io())
            }
            .flatMap { accountLinkInfo ->
                mppService.fetchEntitlements(
                    user.sessionId,
                    user.accountReference
                ).map { accountEntitlements ->
                    val updatedUser = user.copy(digitalAccess = accountEntitlements)

                    // Stores the user with the new digital access before the success state is
                    // emitted.
                    userService.logInUser(updatedUser)

                    LogEntriesService.instance.logEvent(
                        getLogTag(),
                        SubscriptionKeys.EVENT to "Purchase sync successful",
                        SubscriptionKeys.OBJECT to "DigitalAccessName: ${updatedUser.digitalAccessName}, DigitalAccessExpiration: ${updatedUser.digitalAccessExpiration}, accountReference: ${updatedUser.accountReference}, "
                    )

                    // Copies the state that is current when entitlements arrive, not the state
                    // from when the sync started.
                    val newState = currentViewState.copy(
                        shouldDismiss = Option.just(true),
                        isPurchaseSynced = Option.just(true)
                    )

                    Pair<PurchaseViewState, ViewHandler<*>>(newState, PurchaseViewHandler)
                }
                .onErrorReturn {
                    LogEntriesService.instance.logException(
                        getLogTag(),
                        it,
                        SubscriptionKeys.EVENT to "Purchase sync error",
                        SubscriptionKeys.ERROR to "$it"
                    )

                    buildSyncFailedState()
                }
                .subscribeOn(RxSchedulers.io())
            }.onErrorReturn {

                LogEntriesService.instance.logException(
                    getLogTag(),
                    it,
                    SubscriptionKeys.EVENT to "Purchase sync error",
                    SubscriptionKeys.ERROR to "$it"
                )

                buildSyncFailedState()
            }
            .subscribeOn(RxSchedulers.io())
    }

    private fun openAddAccountSettings(context: Context) {
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity. The extra
        // limits the add account screen to the "com.google" account type.
        val intent = Intent(Settings.ACTION_ADD_ACCOUNT)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra("account_types", arrayOf("com.google"))

        context.startActivity(intent)
    }

    private fun trackOmnitureEvent(event: String) {
        // Only the exact purchase success string goes to paywall purchase tracking with newsData.
        // Every other string, including an empty one, becomes the userAction of a generic paywall
        // action. For example, "External Link" is sent as userAction "External Link" under action
        // name apppaywallsubscribe.
        if (event == "Paywall: Google Play Purchase Success") {
            omnitureService.trackPaywallPurchase(getApplication(), newsData)
        } else {
            omnitureService.trackAction(
                getApplication(),
                "Paywall",
                "Paywall: Google Play Payment Options",
                actionName = "apppaywallsubscribe",
                userAction = event
            )
        }
    }

}

/*
 * Drives a paywall create-account screen. Every UI change is published as a CreateAccountViewState
 * paired with CreateAccountViewPerformer through one MutableLiveData, and each update copies the
 * latest state, so fields set earlier carry over. From construction it watches the signed-in user;
 * when one is present it fetches purchase info, links it to the account, loads entitlements and
 * logs the enriched user in, ending in a thank-you or failure dialog. A Google sign-in result is
 * registered with the provider and then fed into the same purchase-linking chain. Dialogs carry
 * one of four request codes that the action handlers dispatch on, and all Rx subscriptions are
 * released together in onCleared.
 */
package com.elnoro.phoenix.ema.viewmodel.signin.createaccount

import android.app.Application
import android.content.Context
import android.content.DialogInterface.BUTTON_POSITIVE
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.getOrElse
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.miamiherald.droid.dolphinsfball.R
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.domain.config.subscriptions.SubscriptionConfig
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.domain.signin.social.Provider
import com.elnoro.phoenix.ema.rx.RxSchedulers
import com.elnoro.phoenix.ema.services.ConfigService
import com.elnoro.phoenix.ema.services.MppService2
import com.elnoro.phoenix.ema.services.SocialLoginService
import com.elnoro.phoenix.ema.services.SubscriptionConfigService
import com.elnoro.phoenix.ema.services.UserSessionService
import com.elnoro.phoenix.ema.services.api.config.model.response.Links
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.finishHostActivity
import com.elnoro.phoenix.ema.util.common.getLogTag
import com.elnoro.phoenix.ema.util.inappbrowser.CustomTabsLauncher
import com.elnoro.phoenix.ema.util.ui.AlertDialogContent
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.settings.SettingsActivity
import com.elnoro.phoenix.ema.view.signin.createaccount.handlers.CreateAccountViewPerformer
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.BiFunction

/**
 * Screen logic for creating an account after a purchase. It needs the user, purchase, social-login
 * and config services, and it tracks paywall events through omnitureService.
 */
class CreateAccountViewModel constructor(
    private val omnitureService: OmnitureService,
    private val subscriptionService: SubscriptionConfigService,
    private val sectionService: ConfigService,
    private val socialSignInService: SocialLoginService,
    private val userService: UserSessionService,
    private val mppService: MppService2,
    application: Application
) : BaseViewModel(application) {

    /**
     * Single source of truth for the screen. Every writer builds its value from currentState, so
     * the pair always holds the newest state together with the handler that renders it.
     */
    private val dialogLiveData = MutableLiveData<Pair<CreateAccountViewState, ViewHandler<*>>>()
    /**
     * Collects every subscription made here so that onCleared can dispose of them all at once.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Handle to the current user subscription, kept so that a retry can drop the old stream from
     * disposables before it starts a new one.
     */
    private var userDisposable: Disposable? = null

    // Callback actions carried by the dialogs shown from this screen
    private val ACTION_SYNC_NOW = 1
    /**
     * The four codes are distinct, so handleAction can tell apart the dialog that produced a
     * callback: 1 is the opt-out dialog, 2 is the thank-you dialog, 3 is the create-failed dialog
     * and 4 is the sync-failed dialog.
     */
    private val ACTION_SETTINGS = 2
    private val ACTION_SIGN_OUT = 3
    private val ACTION_RETRY = 4
    /**
     * Falls back to a default state before the first emission. Because it is read on every call, a
     * builder sees the values that loadData or earlier updates have stored by that moment.
     */
    private val currentState get() = dialogLiveData.value?.first ?: CreateAccountViewState()

    val dialogData: LiveData<Pair<CreateAccountViewState, ViewHandler<*>>> get() = dialogLiveData
    /**
     * Exposes only the state half, for observers that do not need the handler.
     */
    val data: LiveData<CreateAccountViewState> = Transformations.map(dialogData) { it.first }

    /**
     * The user stream starts as soon as the ViewModel exists, so an already signed-in user
     * triggers purchase linking without any input from the UI.
     */
    init {
        subscribeToUser()
    }

    /**
     * Can run more than once, because ACTION_RETRY calls it again. Removing the previous
     * disposable first stops an older user stream from also writing to the LiveData.
     */
    private fun subscribeToUser() {
        userDisposable?.let { disposables.remove(it) }
        // Clears any visible dialog and shows loading before the stream emits, so the retry dialog
        // disappears right away.
        dialogLiveData.value = currentState.copy(dialogContent = null, isLoading = Some(true)) to CreateAccountViewPerformer
        val disposable = userService
            .observeUser()
            .flatMap {
                // No user means there is nothing to link, so loading simply stops. A present user
                // enters the purchase-linking chain with the sync-failed dialog as its fallback.
                // flatMap merges the inner flows, so a new user emission starts another chain
                // while an earlier one may still be running.
                when (it) {
                    is None -> Flowable.just(currentState.copy(isLoading = Some(false)) to CreateAccountViewPerformer)
                    is Some -> {
                        createAccountFlow(it.t, buildSyncFailedPair())
                    }
                }
            }
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.trampoline())
            .subscribe(
                {
                    dialogLiveData.value = it
                },
                {
                    // An error from observeUser itself ends this subscription, so the retry dialog
                    // is the only way to start watching the user again.
                    dialogLiveData.value = buildSyncFailedPair()
                }
            )
        userDisposable = disposable
        disposables.add(disposable)
    }

    /**
     * Thank-you dialog whose button code is ACTION_SETTINGS, which handleAction turns into opening
     * settings and finishing the host activity. The message is formatted with the marketUrl held
     * in the state when this is built.
     */
    private fun buildSuccessPair(): Pair<CreateAccountViewState, ViewHandler<*>> =
        currentState.copy(
            dialogContent = AlertDialogContent(
                getString(R.string.create_account_thank_you_dialog_title),
                getString(
                    R.string.create_account_thank_you_dialog_message,
                    currentState.marketUrl
                ),
                getString(R.string.sign_in_digital_access_ok_btn),
                cancelOnTouchOutside = false,
                requestCode = ACTION_SETTINGS
            )
        ) to CreateAccountViewPerformer

    /**
     * Sync-failed dialog with a retry button (ACTION_RETRY). It keeps isLoading at true, so the
     * screen stays busy until the user retries.
     */
    private fun buildSyncFailedPair(): Pair<CreateAccountViewState, ViewHandler<*>> =
        currentState.copy(
            dialogContent = AlertDialogContent(
                title = getString(R.string.failed_sync),
                msg = getString(R.string.failed_sync_message),
                positiveBtnText = getString(R.string.retry),
                cancelOnTouchOutside = false,
                requestCode = ACTION_RETRY
            ),
            isLoading = Some(true)
        ) to CreateAccountViewPerformer

    /**
     * Create-failed dialog coded ACTION_SIGN_OUT, so its button clears the session. Loading is
     * turned off because no further work is pending.
     */
    private fun buildCreateFailedPair(): Pair<CreateAccountViewState, ViewHandler<*>> =
        currentState.copy(
            dialogContent = AlertDialogContent(
                title = getString(R.string.create_account_failed_dialog_title),
                msg = getString(
                    R.string.create_account_failed_dialog_message,
                    currentState.marketUrl
                ),
                positiveBtnText = getString(R.string.create_account_failed_dialog_positive_btn_label),
                cancelOnTouchOutside = false,
                requestCode = ACTION_SIGN_OUT
            ),
            isLoading = Some(false)
        ) to CreateAccountViewPerformer

    /**
     * Opt-out dialog that has both positive and negative buttons and is coded ACTION_SYNC_NOW. It
     * sets loading to true while the dialog is open. The title uses marketName and the message
     * uses marketUrl.
     */
    fun showOptOutDialog() {
        dialogLiveData.value = currentState.copy(
            dialogContent = AlertDialogContent(
                getString(
                    R.string.create_account_optout_dialog_title,
                    currentState.marketName
                ),
                getString(
                    R.string.create_account_optout_dialog_message,
                    currentState.marketUrl
                ),
                getString(R.string.create_account_optout_dialog_positive_btn_label),
                negativeBtnText = getString(R.string.create_account_optout_dialog_negative_btn_label),
                cancelOnTouchOutside = false,
                requestCode = ACTION_SYNC_NOW
            ),
            isLoading = Some(true)
        ) to CreateAccountViewPerformer
    }

    /**
     * Uses postValue so it can be called off the main thread. It only lowers the Google dialog
     * flag and leaves isLoading unchanged.
     */
    fun hideLoading() {
        dialogLiveData.postValue(currentState.copy(shouldShowGoogleSignInDialog = Some(false)) to CreateAccountViewPerformer)
    }

    fun showSignInPrompt() {
        trackPaywallEvent("Paywall: Sign In")
        // Sets only the sign-in flag. hideSignInLoading lowers it again.
        dialogLiveData.value = currentState.copy(shouldShowSignInView = Some(true)) to CreateAccountViewPerformer
    }

    fun hideSignInLoading() {
        dialogLiveData.postValue(currentState.copy(shouldShowSignInView = Some(false)) to CreateAccountViewPerformer)
    }

    /**
     * Shows the Google sign-in dialog only when the subscription config contains a server client
     * id. If the id is missing or the config fails, the case is only logged and the state does not
     * change.
     */
    fun onCreateAccountGoogleClick() {
        trackPaywallEvent("Paywall: Create Account Google")
        val disposable =
            subscriptionService.getSubscriptionConfig()
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.trampoline())
                .subscribe({ subsConfig: Option<SubscriptionConfig> ->
                    val googleServerId = subsConfig.flatMap { config -> config.googleServerClientId }
                    // The Option chain collapses an empty config and an empty client id into the
                    // same None branch.
                    when (googleServerId) {
                        is Some -> {
                            dialogLiveData.value = currentState.copy(isLoading = Some(true), shouldShowGoogleSignInDialog = Some(true)) to CreateAccountViewPerformer
                        }
                        is None -> {
                            LogEntriesService.instance.logEvent(
                                this.getLogTag(),
                                LogEntriesService.SubscriptionKeys.EVENT to "Failure to retrieve googleClientId",
                                LogEntriesService.SubscriptionKeys.ERROR to "shouldn't be null"
                            )
                        }
                    }
                }, { exception ->
                    LogEntriesService.instance.logEvent(
                        this.getLogTag(),
                        LogEntriesService.SubscriptionKeys.EVENT to "Failure to Retrieve Subscription Config",
                        LogEntriesService.SubscriptionKeys.ERROR to exception.toString()
                    )
                })
        disposables.add(disposable)
    }

    /**
     * Closing the opt-out dialog (ACTION_SYNC_NOW) also stops loading. Every other code only
     * removes the dialog, so a loading flag set by its builder stays as it was.
     */
    fun handleDialogAction(action: Int) {
        dialogLiveData.value = if (action == ACTION_SYNC_NOW) {
            currentState.copy(dialogContent = null, isLoading = Some(false)) to CreateAccountViewPerformer
        } else {
            currentState.copy(dialogContent = null) to CreateAccountViewPerformer
        }
    }

    /**
     * Disposing before the superclass cleanup stops any in-flight stream from writing to the
     * LiveData after the ViewModel is gone.
     */
    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    /**
     * Only the positive button finishes the host activity; any other button leaves the screen
     * open.
     */
    fun onDialogResult(context: Context, which: Int) {
        if (which == BUTTON_POSITIVE) {
            context.finishHostActivity()
        }
    }

    /**
     * Loads the market name, market URL and legal links in one step. zip waits until both sources
     * have emitted, then pairs them.
     */
    fun loadData() {
        val linkDisposable = Flowable
            .zip(sectionService.getLinks().map { links -> links.getOrElse { throw IllegalStateException("Links must not be empty") } },
                 subscriptionService.getSubscriptionConfig().map { it.getOrElse { throw IllegalStateException("Subscription config must not be empty") } },
                 BiFunction { t1: Links,
                              t2: SubscriptionConfig ->
                     t1 to t2
                 })
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.trampoline())
            .subscribe({
                    // Empty market fields become "". Each url entry pairs a matcher string
                    // resource with its link, the privacy policy first and the terms of service
                    // second. Any other field of the state stays as it was.
                    dialogLiveData.value = currentState.copy(
                        marketName = it.second.marketName.getOrElse { "" },
                        marketUrl = it.second.marketUrl.getOrElse { "" },
                        urls = listOf(
                            PhoenixApplication.appContext.getString(R.string.create_account_agreement_privacy_matcher) to it.first.privacyPolicy,
                            PhoenixApplication.appContext.getString(R.string.create_account_agreement_terms_of_service_matcher) to it.first.termsOfService
                        )
                    ) to CreateAccountViewPerformer
            }, { exception ->
                LogEntriesService.instance.logEvent(
                    getLogTag(),
                    LogEntriesService.SubscriptionKeys.EVENT to "Failure to Retrieve About Links or Subscription config",
                    LogEntriesService.SubscriptionKeys.ERROR to exception.toString()
                )
            })
        disposables.add(linkDisposable)
    }

    /**
     * Tracks the event before opening the link, so the click is counted even if launching fails.
     */
    fun openExternalLink(context: Context, url: String) {
        trackPaywallEvent("External Link")
        CustomTabsLauncher.launchUrl(url, context)
    }

    /**
     * Finishes the host activity only when which equals ACTION_RETRY (4). Any other value does
     * nothing.
     */
    fun onRetryClick(context: Context, which: Int) {
        if (which == ACTION_RETRY) {
            context.finishHostActivity()
        }
    }

    /**
     * Central dispatcher for the request codes set on the dialogs built above. An unknown code is
     * ignored.
     */
    fun handleAction(context: Context, action: Int) {
        when (action) {
            ACTION_SYNC_NOW -> {
                trackPaywallEvent("Paywall: Catch Screen Sync Now")
                dialogLiveData.value = currentState.copy(dialogContent = null, isLoading = Some(false)) to CreateAccountViewPerformer
            }
            ACTION_SETTINGS -> {
                // Settings is started before this screen finishes, so the user lands on it after
                // the thank-you dialog.
                SettingsActivity.start(context)
                context.finishHostActivity()
            }
            ACTION_SIGN_OUT -> {
                // The state is reset before clearing the session. If clearSession makes
                // observeUser emit None, the user stream only turns loading off again.
                dialogLiveData.value = currentState.copy(dialogContent = null, isLoading = Some(false)) to CreateAccountViewPerformer
                userService.clearSession()
            }
            ACTION_RETRY -> {
                // Restarts the user stream, which shows loading and then retries the whole
                // purchase-linking chain.
                subscribeToUser()
            }
        }
    }

    /**
     * Stores the agreement checkbox value and turns loading off in the same update.
     */
    fun setLoading(isChecked: Boolean) {
        dialogLiveData.value = currentState.copy(
                agreementsChecked = isChecked,
                isLoading = Some(false)
        ) to CreateAccountViewPerformer
    }

    /**
     * getResult throws ApiException for a failed task. A missing account or a null idToken falls
     * through silently and leaves the state as it was.
     */
    fun handleGoogleSignInResult(task: Task<GoogleSignInAccount>) {
        try {
            val account = task.getResult(ApiException::class.java)
            val idToken = account?.idToken
            idToken?.let {
                signInWithProvider(Provider.GOOGLE, it)
            }
        } catch (e: ApiException) {
            // Treats a user cancellation differently from a real failure. Cancelling only stops
            // loading, while any other status code shows the create-failed dialog. Both cases are
            // tracked and logged.
            val hasErrorOccurred: Boolean = e.statusCode != GoogleSignInStatusCodes.SIGN_IN_CANCELLED
            trackPaywallEvent("Paywall: Create Account error")

            if (hasErrorOccurred) {
                dialogLiveData.value = buildCreateFailedPair()
            } else {
                dialogLiveData.value = currentState.copy(isLoading = Some(false)) to CreateAccountViewPerformer
            }

            LogEntriesService.instance.logEvent(
                    getLogTag(),
                    LogEntriesService.SubscriptionKeys.EVENT to "Failure to SignIn with google",
                    LogEntriesService.SubscriptionKeys.ERROR to e.toString()
            )
        }
    }

    /**
     * Always opens settings and finishes the host activity. Only the opt-out code ACTION_SYNC_NOW
     * also records the maybe-later event.
     */
    fun onMaybeLaterClick(context: Context, action: Int) {
        if (action == ACTION_SYNC_NOW) {
            trackPaywallEvent("Paywall: Catch Screen Maybe later")
        }
        SettingsActivity.start(context)
        context.finishHostActivity()
    }

    /**
     * Runs the registration result through the purchase-linking chain with the create-failed
     * dialog as its fallback. A None result from registration only stops loading.
     */
    private fun mapToTry(flow: Flowable<Option<User>>) {
        val disposable = flow.flatMap { when (it) {
            is None -> Flowable.just(currentState.copy(isLoading = Some(false)) to CreateAccountViewPerformer)
            is Some -> createAccountFlow(it.t, buildCreateFailedPair())
        } }
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.trampoline())
            .subscribe({
                dialogLiveData.value = it
            }, {
                // Reached only for errors outside createAccountFlow, whose own onErrorReturn
                // already turns its failures into the fallback; for example, an error from the
                // registration call itself.
                LogEntriesService.instance.logException(
                    getLogTag(),
                    it,
                    LogEntriesService.SubscriptionKeys.EVENT to "Purchase sync error",
                    LogEntriesService.SubscriptionKeys.ERROR to it.toString()
                )
                trackPaywallEvent("Paywall: Create Account error")
                dialogLiveData.value = buildCreateFailedPair()
            })

        disposables.add(disposable)
    }

    /**
     * Shows loading first, so the UI stays busy while registration and linking run.
     */
    private fun signInWithProvider(provider: Provider, idToken: String, secret: String = "secret") {
        dialogLiveData.value = currentState.copy(isLoading = Some(true)) to CreateAccountViewPerformer
        mapToTry(socialSignInService.registerWithProvider(provider, idToken, secret))
    }

    // Links the latest purchase to the user and refreshes entitlements; emits the fallback on failure
    private fun createAccountFlow(
        user: User,
        fallback: Pair<CreateAccountViewState, ViewHandler<*>>
    ) = mppService.getMppInfo()
        .flatMap {
            // Logged when purchase info has arrived, before linking begins.
            LogEntriesService.instance.logEvent(
                getLogTag(),
                LogEntriesService.SubscriptionKeys.EVENT to "Purchase sync successful",
                LogEntriesService.SubscriptionKeys.OBJECT to "sku: ${it.sku}, " +
                    "time: ${it.purchaseTime}, " +
                    "sku: ${it.sku}, " +
                    "accountReference: ${user.accountReference},"
            )

            // The purchase info emitted by getMppInfo is linked to this user. A failure here skips
            // the inner handler and is caught by the outer onErrorReturn.
            mppService.linkAccount(user, it).subscribeOn(RxSchedulers.io())
        }
        .flatMap {
            // The user's session id and account reference are used to fetch entitlements.
            mppService.fetchEntitlements(user.sessionId, user.accountReference)
                .map {
                    // The copied user carrying the fetched digitalAccess is logged in as a side
                    // effect. The value emitted downstream is the success dialog, not the user.
                    user.copy(digitalAccess = it).also { user -> userService.logInUser(user) }
                    trackPaywallEvent("Paywall: Create Account Success")
                    buildSuccessPair()
                }
                .onErrorReturn {
                    LogEntriesService.instance.logException(
                        getLogTag(),
                        it,
                        LogEntriesService.SubscriptionKeys.EVENT to "Purchase sync error",
                        LogEntriesService.SubscriptionKeys.ERROR to it.toString()
                    )
                    trackPaywallEvent("Paywall: Create Account error")
                    fallback
                }
                .subscribeOn(RxSchedulers.io())
        }
        .onErrorReturn {
            LogEntriesService.instance.logException(
                getLogTag(),
                it,
                LogEntriesService.SubscriptionKeys.EVENT to "Purchase sync error",
                LogEntriesService.SubscriptionKeys.ERROR to it.toString()
            )
            trackPaywallEvent("Paywall: Create Account error")
            fallback
        }
        .subscribeOn(RxSchedulers.io())

    /**
     * Every event shares the fixed section and page name. Only paywallScreen, passed as
     * userAction, differs between calls.
     */
    private fun trackPaywallEvent(paywallScreen: String) {
        val lastTrackedPage = "apppaywallsyncaccount"
        omnitureService.trackAction(getApplication(), "Paywall", "Paywall: Create Account", actionName = lastTrackedPage, userAction = paywallScreen)
    }
}

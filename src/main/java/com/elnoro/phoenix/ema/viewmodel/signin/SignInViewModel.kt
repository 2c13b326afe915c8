package com.elnoro.phoenix.ema.viewmodel.signin

import android.app.Application
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.getOrElse
import arrow.core.toOption
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.domain.config.subscriptions.TwitterConfig
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.domain.signin.social.Provider
import com.elnoro.phoenix.ema.exception.GenericException
import com.elnoro.phoenix.ema.exception.api.ApiException
import com.elnoro.phoenix.ema.rx.RxSchedulers
import com.elnoro.phoenix.ema.services.MppService2
import com.elnoro.phoenix.ema.services.SocialLoginService
import com.elnoro.phoenix.ema.services.SubscriptionConfigService
import com.elnoro.phoenix.ema.services.api.twitter.TwitterAuthService
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.getLogTag
import com.elnoro.phoenix.ema.util.ui.AlertDialogContent
import com.elnoro.phoenix.ema.view.handler.ViewHandler
import com.elnoro.phoenix.ema.view.signin.handlers.SignInViewStateHandler
import com.elnoro.phoenix.ema.viewmodel.signin.accountlookup.AccountLookupFormData
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.ApiException as GoogleApiException
import com.google.android.gms.tasks.Task
import com.miamiherald.droid.dolphinsfball.R
import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import okhttp3.ResponseBody

/**
 * Drives the sign-in screen: email and password through MPP, Google, Facebook and Twitter through
 * the social sign-in service, and the links to the reset, help and subscribe pages. Every state is
 * emitted with SignInViewStateHandler; each one-off flag is cleared by the call its handler makes
 * once it has acted.
 */
class SignInViewModel(
    private val mppService: MppService2,
    private val socialLoginService: SocialLoginService,
    private val twitterAuthService: TwitterAuthService,
    private val subscriptionService: SubscriptionConfigService,
    private val omnitureService: OmnitureService,
    application: Application
) : BaseViewModel(application) {

    /**
     * Each state is paired with SignInViewStateHandler. The whole pair is replaced on every
     * update.
     */
    private val viewStateLiveData = MutableLiveData<Pair<SignInViewState, ViewHandler<*>>>()
    private val disposables = CompositeDisposable()
    // The signed-in user kept while the no-digital-access dialog is up, returned when it is closed
    private var signedInUser: Option<User> = None

    val viewState: LiveData<Pair<SignInViewState, ViewHandler<*>>> get() = viewStateLiveData

    /**
     * The state half of viewState, read by the binding for its dialog content.
     */
    val stateLiveData: LiveData<SignInViewState> = Transformations.map(viewState) { it.first }

    /**
     * There is no value before the first update, so a default state is the base. Every update
     * copies the latest state, so flags set by other calls survive.
     */
    private val currentState get() = viewStateLiveData.value?.first ?: SignInViewState()

    /**
     * Uses setValue, so callers must be on the main thread; dismissErrorDialog posts instead.
     */
    private fun update(state: SignInViewState) {
        viewStateLiveData.value = state to SignInViewStateHandler
    }

    /**
     * Keeps where the screen was opened from and loads the subscription config, which decides on
     * the print subscriber panel.
     */
    fun start(fromCasp: Boolean) {
        // fromCASP is stored at once, before the config arrives.
        update(currentState.copy(fromCASP = fromCasp))
        // The callback copies the state as it is when the config arrives, so changes made
        // meanwhile are kept.
        disposables.add(subscriptionService.getSubscriptionConfig()
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.trampoline())
            .subscribe({ update(currentState.copy(subscriptionsState = it)) }, ::logError))
    }

    fun onBackPressed() {
        trackAction("Paywall: Sign In Cancel")
    }

    /**
     * A blank field only shows its error; with both fields filled the credentials go to MPP.
     */
    fun signIn(email: String, password: String) {
        // Both fields are validated on every attempt. A filled field gets EmptyError, which clears
        // any earlier message.
        update(currentState.copy(signInFormData = Some(SignInFormData(validate(email, R.string.sign_in_email_error),
            validate(password, R.string.sign_in_password_error)))))
        // This matches validate's isBlank check, so a request goes out only when neither field
        // shows an error.
        if (email.isNotBlank() && password.isNotBlank()) {
            // A null user from login becomes None, which signInWith shows as account not found.
            signInWith(mppService.login(email, password).map { it.toOption() })
        }
    }

    fun onEmailFocusChange(email: String, hasFocus: Boolean) {
        // Only the email error changes; the password error is kept through currentForm.
        if (!hasFocus) {
            update(currentState.copy(signInFormData = Some(currentForm().copy(emailError = validate(email, R.string.sign_in_email_error)))))
        }
    }

    fun onPasswordFocusChange(password: String, hasFocus: Boolean) {
        if (!hasFocus) {
            update(currentState.copy(signInFormData = Some(currentForm().copy(passwordError = validate(password, R.string.sign_in_password_error)))))
        }
    }

    fun onForgotPasswordClick() {
        // A one-off flag; clearEntitlementError resets it.
        update(currentState.copy(shouldShowResetPasswordPage = Some(true)))
    }

    /**
     * Opens the email client with the customer service address of the config.
     */
    fun onNeedHelpClick() {
        // The config is fetched on every click. A missing config or address leaves the form data
        // holding None.
        disposables.add(subscriptionService.getSubscriptionConfig()
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.trampoline())
            .subscribe({ config ->
                update(currentState.copy(shouldOpenEmailClient = Some(true),
                    accountLookupFormData = Some(AccountLookupFormData(config.flatMap { it.customerServiceEmail }))))
            }, ::logError))
    }

    fun onRetrievePrintSubscription() {
        update(currentState.copy(shouldNavigateToSubscribe = Some(true)))
    }

    /**
     * Google sign-in is offered only when the config holds the server client id it needs.
     */
    fun onGoogleClick() {
        disposables.add(subscriptionService.getSubscriptionConfig()
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.trampoline())
            .subscribe({ config ->
                if (config.flatMap { it.googleServerClientId }.nonEmpty()) {
                    update(currentState.copy(isLoading = Some(true), shouldShowGoogleSignInDialog = Some(true)))
                }
            }, ::logError))
    }

    fun onFacebookClick() {
        update(currentState.copy(isLoading = Some(true), shouldShowFacebookSignInDialog = Some(true)))
    }

    /**
     * Asks Twitter for a temporary token; the sign-in page is then opened with it.
     */
    fun onTwitterClick() {
        // Loading turns on before the requests. A failure goes to onSignInError, which turns it
        // off.
        update(currentState.copy(isLoading = Some(true)))
        // zip pairs the first token response with the first config. A key missing from the
        // response becomes None, which handleTwitterSignInResult treats as the page being left.
        disposables.add(Flowable.zip(twitterAuthService.requestTempToken(), twitterAuthService.getSubscriptionConfig(),
            BiFunction { body: ResponseBody, config: Option<TwitterConfig> ->
                val fields = body.toFormFields()
                TwitterSecretData(fields["oauth_token"].toOption(), fields["oauth_token_secret"].toOption(),
                    config.flatMap { it.callback })
            })
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.trampoline())
            .subscribe({
                update(currentState.copy(twitterSecretData = Some(it), shouldShowTwitterSignInDialog = Some(true)))
            }, ::onSignInError))
    }

    fun handleGoogleSignInResult(task: Task<GoogleSignInAccount>) {
        try {
            // getResult throws the Google ApiException on failure. A null account or token only
            // hides loading.
            val idToken = task.getResult(GoogleApiException::class.java)?.idToken
            if (idToken != null) signInWithProvider(Provider.GOOGLE, idToken) else hideLoading()
        } catch (e: GoogleApiException) {
            // A cancelled or failed Google sign-in leaves the form as it was
            logError(e)
            hideLoading()
        }
    }

    fun handleFacebookSignInResult(token: String) = signInWithProvider(Provider.FACEBOOK, token)

    /**
     * The verifier from the Twitter page is exchanged for the access token and its secret, with
     * which the social sign-in is made; no verifier means the page was left.
     */
    fun handleTwitterSignInResult(verifier: String?) {
        // This is the temporary token saved by onTwitterClick. Without it the verifier cannot be
        // exchanged.
        val secretData = currentState.twitterSecretData
        val token = secretData.flatMap { it.oauthToken }
        val tokenSecret = secretData.flatMap { it.tokenSecret }
        // After these checks token and tokenSecret are smart-cast to Some, so .t below is safe to
        // read.
        if (verifier == null || token !is Some || tokenSecret !is Some) {
            hideLoading()
            return
        }
        signInWith(twitterAuthService.fetchAccessToken(token.t, verifier, tokenSecret.t)
            .flatMap { body ->
                val fields = body.toFormFields()
                // A missing key is sent as an empty string rather than stopping the sign-in.
                socialLoginService.loginWithProvider(Provider.TWITTER, fields["oauth_token"] ?: "", fields["oauth_token_secret"] ?: "")
            })
    }

    private fun signInWithProvider(provider: Provider, token: String) {
        // Google and Facebook send only a token, so the secret is empty.
        signInWith(socialLoginService.loginWithProvider(provider, token, ""))
    }

    /**
     * A user with digital access goes back to the caller; one without is told so first. No user
     * means the provider's account is unknown.
     */
    private fun signInWith(flow: Flowable<Option<User>>) {
        update(currentState.copy(isLoading = Some(true)))
        // take(1) keeps only the first user and cancels the stream after it.
        disposables.add(flow.take(1)
            .subscribeOn(RxSchedulers.io())
            .observeOn(RxSchedulers.trampoline())
            .subscribe({ user ->
                signedInUser = user
                update(when {
                    user !is Some -> currentState.copy(isLoading = Some(false), shouldShowAccountNotFoundDialog = Some(true))
                    // isLoading is left as it was on this path.
                    user.t.hasActiveSubscription() -> currentState.copy(shouldNavigateToSettings = Some(Some(true) to user))
                    else -> currentState.copy(isLoading = Some(false), shouldShowLostEntitlementsErrorDialog = Some(true))
                })
            }, ::onSignInError))
    }

    /**
     * A conflict (HTTP 409) has its own dialog; any other error is shown with the message of its
     * id, such as wrong credentials.
     */
    private fun onSignInError(error: Throwable) {
        logError(error)
        val state = currentState.copy(isLoading = Some(false))
        // The code is compared as the string "409".
        update(if (error is ApiException.HttpException && error.code == "409") {
            state.copy(shouldShowConflictErrorDialog = Some(true))
        } else {
            state.copy(dialogContent = AlertDialogContent(msg = errorMessage(error), positiveBtnText = getString(android.R.string.ok)))
        })
    }

    private fun errorMessage(error: Throwable): String {
        val app = getApplication<PhoenixApplication>()
        // messageId is looked up as a string resource name. A missing name, or an error that is
        // not a GenericException, gives 0 and falls back to api_error_detected.
        val id = (error as? GenericException)?.let { app.resources.getIdentifier(it.messageId, "string", app.packageName) } ?: 0
        return app.getString(if (id != 0) id else R.string.api_error_detected)
    }

    /**
     * Request codes of the dialogs: 1 account not found (try again with cleared fields), 2
     * conflict, 4 no digital access (whose OK returns the signed-in user); the error dialog of the
     * binding is closed.
     */
    fun onDialogPositiveClick(context: Context, which: Int) {
        update(when (which) {
            // shouldClearCredentials stays set until clearFieldErrors resets it.
            1 -> currentState.copy(shouldShowAccountNotFoundDialog = Some(false), shouldClearCredentials = Some(true))
            2 -> currentState.copy(shouldShowConflictErrorDialog = Some(false))
            // This returns the user kept by signInWith; it is None if no user was found.
            4 -> currentState.copy(shouldShowLostEntitlementsErrorDialog = Some(false), shouldNavigateToSettings = Some(Some(true) to signedInUser))
            else -> currentState.copy(dialogContent = null)
        })
    }

    /**
     * Only the no-digital-access dialog has a second button: subscribe.
     */
    fun onDialogNegativeClick(context: Context) {
        update(currentState.copy(shouldShowLostEntitlementsErrorDialog = Some(false), shouldNavigateToSubscribe = Some(true)))
    }

    fun hideLoading() {
        update(currentState.copy(isLoading = Some(false), dialogContent = null))
    }

    fun clearFieldErrors() {
        // Both fields go back to EmptyError, and the clear flag is dropped.
        update(currentState.copy(shouldClearCredentials = None, signInFormData = Some(SignInFormData(Some(EmptyError), Some(EmptyError)))))
    }

    fun clearEmailError() {
        update(currentState.copy(shouldOpenEmailClient = None))
    }

    /**
     * Called once the Facebook sign-in has been started.
     */
    fun clearTwitterError() {
        update(currentState.copy(shouldShowFacebookSignInDialog = None))
    }

    /**
     * Called from the Google client's thread once its sign-in has been started, hence postValue.
     */
    fun dismissErrorDialog() {
        viewStateLiveData.postValue(currentState.copy(shouldShowGoogleSignInDialog = None, dialogContent = null) to SignInViewStateHandler)
    }

    /**
     * Called once the Twitter page has been opened; the secret data stays for its result.
     */
    fun clearDialog() {
        update(currentState.copy(shouldShowTwitterSignInDialog = None, dialogContent = null))
    }

    fun clearEntitlementError() {
        update(currentState.copy(shouldShowResetPasswordPage = None, shouldShowLostEntitlementsErrorDialog = None))
    }

    override fun onCleared() {
        disposables.dispose()
        super.onCleared()
    }

    /**
     * With no form yet, an empty form is the base.
     */
    private fun currentForm() = currentState.signInFormData.getOrElse { SignInFormData() }

    /**
     * Always Some: EmptyError for filled text, otherwise the message for errorId.
     */
    private fun validate(text: String, errorId: Int): Option<SignInError> =
        Some(if (text.isBlank()) ErrorMessage(getString(errorId)) else EmptyError)

    // Twitter answers in form encoding: oauth_token=...&oauth_token_secret=...
    private fun ResponseBody.toFormFields(): Map<String, String> =
        string().split("&").associate { it.substringBefore("=") to it.substringAfter("=", "") }

    private fun logError(error: Throwable) {
        LogEntriesService.instance.logError(getLogTag(), "Sign in", error.toString())
    }

    /**
     * Every action from here shares the same section, page name and action name.
     */
    private fun trackAction(userAction: String) {
        omnitureService.trackAction(
            context = getApplication(),
            appSection = "Paywall",
            appPageName = "Paywall: Sign In",
            actionName = "apppaywallsignin",
            userAction = userAction
        )
    }
}

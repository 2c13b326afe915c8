/*
 * Keeps the signed-in user's session refreshed while the app is in the foreground. On ON_START it
 * reads the session provider and takes a refresh interval from the subscription config. It then
 * polls, and each tick reloads the stored user's entitlements. If that load fails, it signs in
 * again with whatever that provider has stored, saves the new encrypted session id, and passes
 * each resulting user to the user session service. On ON_STOP the poll is disposed, so polling
 * only runs between start and stop.
 */
package com.elnoro.phoenix.ema

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import arrow.core.None
import arrow.core.Some
import arrow.core.getOrElse
import arrow.core.toOption
import com.elnoro.phoenix.ema.rx.RxSchedulers
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.domain.signin.social.Provider
import com.elnoro.phoenix.ema.exception.auth.AuthException
import com.elnoro.phoenix.ema.services.MppService2
import com.elnoro.phoenix.ema.services.SocialLoginService
import com.elnoro.phoenix.ema.services.SubscriptionConfigService
import com.elnoro.phoenix.ema.services.UserSessionService
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.util.common.SharedPrefsFactory
import com.elnoro.phoenix.ema.util.common.getLogTag
import com.elnoro.phoenix.ema.util.crypto.CipherHelper
import com.elnoro.phoenix.ema.util.ui.GoogleSignInHelper
import io.reactivex.Flowable
import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import java.util.concurrent.TimeUnit

/**
 * Both schedulers can be injected: apiScheduler runs the network work and intervalScheduler drives
 * the polling ticks.
 */
class AuthAppLifecycleObserver(
        private val context: Context,
        private val cipherHelper: CipherHelper,
        private val googleSignInHelper: GoogleSignInHelper,
        private val subscriptionService: SubscriptionConfigService,
        private val mppService: MppService2,
        private val socialSignInService: SocialLoginService,
        private val userService: UserSessionService,
        private val apiScheduler: Scheduler = RxSchedulers.io(),
        private val intervalScheduler: Scheduler = RxSchedulers.single()
) : LifecycleObserver {
    /**
     * Holds the refresh subscription made on start; clear() disposes it but leaves the container
     * usable for the next ON_START.
     */
    private val disposables = CompositeDisposable()

    /**
     * Re-login for the "mpp" provider: decrypts the stored email and password and zips them, so
     * login starts only once both decrypted values have arrived.
     */
    private val mppExpiredSessionIdHandler: () -> Flowable<User> = {
        val preferences = SharedPrefsFactory.wrapPreferences(context.getSharedPreferences("signin", Context.MODE_PRIVATE))
        val email = preferences.getValue<String>("user_e")
        val pass = preferences.getValue<String>("user_p")
        cipherHelper.decrypt(email)
                .zipWith(cipherHelper.decrypt(pass), BiFunction{encEmail: String, encPass: String -> Pair(encEmail, encPass)})
                .flatMap {
                    mppService.login(it.first, it.second)
                }
    }

    /**
     * Twitter needs both a token and a secret, so both are decrypted and paired before the social
     * login.
     */
    private val twitterExpiredSessionIdHandler: () -> Flowable<User> = {
        val preferences = SharedPrefsFactory.wrapPreferences(context.getSharedPreferences("signin", Context.MODE_PRIVATE))
        val token = preferences.getValue<String>("social_token")
        val secret = preferences.getValue<String>("social_token_secret")
        cipherHelper.decrypt(token)
                .zipWith(cipherHelper.decrypt(secret), BiFunction{encEmail: String, encPass: String -> Pair(encEmail, encPass)})
                .flatMap {
                    fetchSocialUser(Provider.TWITTER, it.first, it.second)
                }
    }

    /**
     * Facebook stores only a token, so fetchSocialUser is called with its secret argument left at
     * the default.
     */
    private val facebookExpiredSessionHandler: () -> Flowable<User> = {
        val preferences = SharedPrefsFactory.wrapPreferences(context.getSharedPreferences("signin", Context.MODE_PRIVATE))
        val token = preferences.getValue<String>("social_token")
        cipherHelper.decrypt(token)
                .flatMap { token ->
                    fetchSocialUser(Provider.FACEBOOK, token)
                }
    }

    /**
     * Google takes a fresh id token from the helper instead of reading preferences, and runs the
     * login on apiScheduler.
     */
    private val googleExpiredSessionIdHandler: () -> Flowable<User> = {
        googleSignInHelper.getIdToken().flatMap { token -> fetchSocialUser(Provider.GOOGLE, token).subscribeOn(apiScheduler) }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onEnterBackground() {
        disposables.clear()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onEnterForeground() {
        // The refresh chain is built and subscribed inside this map, for the provider that
        // getSessionProvider() holds.
        userService.getSessionProvider().map { provider ->
            val refreshUser = subscriptionService.getSubscriptionConfig()
                .map { config ->
                    config.map {
                        // Uses the configured interval if there is one; otherwise it is 30, e.g. a
                        // config value of 15 polls every 15 minutes.
                        it.sessionIdRefreshIntervalMinutes
                    }
                    .getOrElse { 30L }
                }.flatMap {
                    pollUserRefresh(it, provider)
                }
                .subscribeOn(apiScheduler)
                .subscribe({
                    userService.logInUser(it)
                }, {
                    // An error ends the whole chain, with no retry, so polling stops until the
                    // next ON_START.
                    LogEntriesService.instance.logError(this.getLogTag(), "onEnterForeground", it.message.toString())
                })
            // Registered so that onEnterBackground cancels it.
            disposables.add(refreshUser)
        }
    }

    // Re-fetches the signed-in user right away and then every `interval` minutes.
    private fun pollUserRefresh(interval: Long, provider: String) : Flowable<User> {
        // The first tick fires at 0, so the user is refreshed at once, then at interval,
        // 2×interval and so on (e.g. 0, 30, 60 minutes).
        return Flowable.interval(0L, interval, TimeUnit.MINUTES, intervalScheduler)
            .onBackpressureLatest()
            .switchMap({
                // With switchMap, a new tick cancels a fetch that is still running, and
                // onBackpressureLatest keeps only the newest pending tick.
                fetchUserForProvider(provider)
            }, 1)
    }

    /**
     * Maps the stored provider string to its re-login handler: "mpp" or a Provider enum name. Any
     * other value gives an empty Flowable, so that tick emits nothing.
     */
    private fun fetchUserForProvider(provider: String): Flowable<User> {
        return when {
            provider == "mpp" -> {
                fetchUserFromHandler(mppExpiredSessionIdHandler)
            }
            provider == Provider.GOOGLE.name -> {
                fetchUserFromHandler(googleExpiredSessionIdHandler)
            }
            provider == Provider.FACEBOOK.name -> {
                fetchUserFromHandler(facebookExpiredSessionHandler)
            }
            provider == Provider.TWITTER.name -> {
                fetchUserFromHandler(twitterExpiredSessionIdHandler)
            }
            else -> Flowable.empty()
        }
    }

    // Loads the stored user's entitlements; if that fails, signs in again through the handler and stores the new session.
    private fun fetchUserFromHandler(handler: () -> Flowable<User>) : Flowable<User> {
        val preferences = SharedPrefsFactory.wrapPreferences(context.getSharedPreferences("signin", Context.MODE_PRIVATE))
        val userId = preferences.getValue<String>("mpp_user_id")
        // With no stored user id, the error reaches onEnterForeground's error callback and polling
        // ends.
        if(userId.isEmpty()) {
            return Flowable.error(AuthException.NoUserException())
        }
        val userFirstName = preferences.getValue<String>("mpp_first_name")
        val userLastName = preferences.getValue<String>("mpp_last_name")
        // The user id and session id are decrypted and paired; the names become Options (None when
        // absent) and the email is always None.
        return cipherHelper.decrypt(userId)
                .zipWith(cipherHelper.decrypt(preferences.getValue<String>("mpp_session")), BiFunction { encUserId: String,  encSessionId: String -> Pair(encUserId, encSessionId)})
                .flatMap {
                        val user = User(
                                sessionId = it.second,
                                firstName = userFirstName.toOption(),
                                lastName = userLastName.toOption(),
                                emailAddress = None,
                                accountReference = it.first)
                        // Success yields the user with digitalAccess set; an error switches to the
                        // provider's re-login handler; completion without an item yields nothing.
                        mppService.fetchEntitlements(it.second, it.first).flatMap({
                            Flowable.just(user.copy(digitalAccess = it))
                        },{
                            handler()
                                    .doOnNext {
                                // The new session id is encrypted and saved without waiting, so
                                // the following ticks check entitlements against it.
                                cipherHelper.encrypt(it.sessionId).subscribe {
                                    preferences.putValue("mpp_session", it)
                                }
                            }
                        }, {
                            Flowable.empty()
                        })
                }
    }

    private fun fetchSocialUser(provider: Provider, token: String, secret: String = ""): Flowable<User> {
        // Some gives the user; None throws inside map, which turns into an error on the returned
        // Flowable.
        return socialSignInService.loginWithProvider(provider, token, secret).map {
            when(it) {
                is Some -> it.t
                None -> throw IllegalStateException("User shouldn't be none")
            }
        }
    }

}

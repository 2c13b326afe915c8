/*
 * Decides whether the app should treat the user as subscribed. For a signed-in user with a digital
 * access name, it checks whether their access expiration date is still in the future. In every
 * other case it falls back to a stored subscriber flag. startWatching keeps that flag up to date
 * from Google Play subscription purchases, and readSubscriptionPreference reads it back. So the
 * fallback answer is only as fresh as the last successful billing query.
 */
package com.elnoro.phoenix.ema.services

import android.content.Context
import arrow.core.None
import arrow.core.Option
import arrow.core.Some
import arrow.core.getOrElse
import com.android.billingclient.api.Purchase
import com.crashlytics.android.Crashlytics
import com.jalvivo.rxbilling.client.RxBilling
import com.jalvivo.rxbilling.exception.BillingException
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.util.common.SharedPrefsFactory
import com.elnoro.phoenix.ema.util.common.TimeUtils
import com.elnoro.phoenix.ema.util.common.getLogTag
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * Checks if a subscription is active or not
 */
class ActiveSubscriptionService(
    private val userService: UserSessionService,
    private val rxBilling: RxBilling
) : StatusService {

    /**
     * Writes the billing query result to shared preferences, where readSubscriptionPreference
     * later reads it.
     */
    private class SubscriptionSaver(private val context: Context) : Consumer<List<Purchase>> {
        override fun accept(list: List<Purchase>) {
            // Any purchase in the list makes the user a subscriber; an empty list stores false.
            val appSubscriber = list.isNotEmpty()

            // Save updated subscriber status
            SharedPrefsFactory.createPreferences(
                context,
                "preference-app-subscriber"
            ).putValue(
                key = "key-app-subscriber",
                value = appSubscriber
            )

            // Clear out any digital access subscription details if they don't have any google play subscription
            if (!appSubscriber) {
                // -1 overwrites any stored direct-conversion value when no Play subscription
                // exists.
                SharedPrefsFactory.createPreferences(
                    context,
                    "preference-app-direct-conversion"
                ).putValue(
                    key = "key-app-direct-conversion",
                    value = -1
                )
            }
        }
    }

    /**
     * Runs one billing query and saves the result. The caller owns the returned Disposable. On
     * error the stored flag is left unchanged. Unavailable billing is logged as an event, and any
     * other failure is reported to Crashlytics.
     */
    override fun startWatching(context: Context): Disposable {
        return rxBilling.querySubscriptionSkuDetails()
            .subscribe(SubscriptionSaver(context), Consumer<Throwable> { ex ->
                when (ex) {
                    is BillingException.BillingUnavailableException ->
                        LogEntriesService.instance.logEvent(getLogTag(), LogEntriesService.SubscriptionKeys.EVENT to "Can't validate appsubscriber variable" +
                                " through rxbilling")
                    else -> Crashlytics.logException(ex)
                }

            })
    }

    /**
     * Re-evaluates the status on every user emission, so signing in or out yields a new answer. A
     * missing user goes straight to the stored flag.
     */
    override fun checkStatus(context: Context): Flowable<Boolean> {
        return userService.observeUser()
            .flatMap { opUser: Option<User> ->
                when (opUser) {
                    is Some -> checkUserSubscription(opUser.t, context)
                    is None -> readSubscriptionPreference(context)
                }
            }
    }

    /**
     * Checks the user's digital access expiration date, falling back to the stored subscriber flag
     */
    private fun checkUserSubscription(user: User, context: Context): Flowable<Boolean> {
        // Only users with a digital access name are judged by their expiration date; others use
        // the stored Play subscriber flag.
        return user.digitalAccessName.let {
            when (it) {
                is Some -> isSubscriptionValid(user)
                is None -> readSubscriptionPreference(context)
            }
        }
    }

    private fun isSubscriptionValid(user: User): Flowable<Boolean> {
        // The expiration must match the pattern yyyy-MM-dd'T'HH:mm:ss; a missing expiration is
        // passed as an empty string.
        val subscriptionActive = TimeUtils.isDateInTheFuture(
            date = user.digitalAccessExpiration.getOrElse { "" },
            dateFormat = "yyyy-MM-dd'T'HH:mm:ss"
        )

        // The result is computed once, when this method runs, so the emitted value does not flip
        // when the expiration passes later.
        return Flowable.just(subscriptionActive)
    }

    /**
     * Read Subscription from Shared Preferences stored
     */
    private fun readSubscriptionPreference(context: Context): Flowable<Boolean> {
        // Reads the same file and key that SubscriptionSaver writes.
        val appSubscriber = SharedPrefsFactory.createPreferences(
            context,
            "preference-app-subscriber"
        ).getValue<Boolean>("key-app-subscriber")
        return Flowable.just(appSubscriber)
    }
}

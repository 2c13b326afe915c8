/*
 * Defines account and subscription calls as RxJava streams: reading purchase and subscription
 * config, signing in with email and password, linking a Google purchase to a user, fetching
 * entitlements, metering stories, requesting an offer by email and retrieving an account. Each
 * result comes back as a Flowable, so callers subscribe to get it. Optional config comes wrapped
 * in Option.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.Either
import arrow.core.Option

import com.elnoro.phoenix.ema.domain.config.subscriptions.MppApiConfig2
import com.elnoro.phoenix.ema.domain.mpp.Entitlement
import com.elnoro.phoenix.ema.domain.mpp.GooglePurchase
import com.elnoro.phoenix.ema.domain.mpp.Metering
import com.elnoro.phoenix.ema.domain.mpp.NativeBilling
import com.elnoro.phoenix.ema.domain.mpp.Subscription
import com.elnoro.phoenix.ema.domain.mpp.TriggerForgottenPassword
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.services.api.mpp.model.response.RetrieveAccountResponseOld

import io.reactivex.Flowable

interface MppService2 {
    fun getMppInfo(): Flowable<GooglePurchase>

    fun getSubscription(): Flowable<Option<MppApiConfig2>>

    fun login(email: String, password: String): Flowable<User>

    fun linkAccount(user: User, purchase: GooglePurchase): Flowable<NativeBilling>

    /**
     * The Either returns a list of subscriptions on one side or a list of entitlements on the
     * other, never both.
     */
    fun fetchEntitlements(sessionId: String, accountReference: String): Flowable<Either<List<Subscription>, List<Entitlement>>>

    /**
     * Meters a story by its section, type, URL and access tags.
     */
    fun getMetering(section: String?, type: String?, requestUri: String, keywords: List<String>?): Flowable<Metering>

    fun fetchOffer(email: String): Flowable<TriggerForgottenPassword>

    /**
     * The token and timestamp are passed with the given config to look up the account.
     */
    fun retrieveAccount(config: MppApiConfig2, token: String, timestamp: Long): Flowable<RetrieveAccountResponseOld>
}

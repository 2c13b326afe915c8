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

import io.reactivex.f_2

/**
 * Most calls return a reactive stream of a single result type.
 */
interface MppService2 {
    fun getMppInfo(): f_2<GooglePurchase>

    fun getSubscription(): f_2<Option<MppApiConfig2>>

    fun login(email: String, password: String): f_2<User>

    fun linkAccount(user: User, purchase: GooglePurchase): f_2<NativeBilling>

    /**
     * The Either carries one of two result shapes, a list of Subscription on the left or a list of
     * Entitlement on the right.
     */
    fun fetchEntitlements(token: String, deviceId: String): f_2<Either<List<Subscription>, List<Entitlement>>>

    /**
     * The purchase records are passed as plain strings together with the session token, device id
     * and mppId.
     */
    fun submitPurchase(token: String, deviceId: String, mppId: String, purchaseRecords: List<String>): f_2<Metering>

    fun fetchOffer(code: String): f_2<TriggerForgottenPassword>

    /**
     * Takes the config and a timestamp explicitly rather than reading them from this service.
     */
    fun retrieveAccount(config: MppApiConfig2, token: String, timestamp: Long): f_2<RetrieveAccountResponseOld>
}

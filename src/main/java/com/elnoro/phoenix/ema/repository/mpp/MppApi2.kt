package com.elnoro.phoenix.ema.repository.mpp

import com.elnoro.phoenix.ema.services.api.mpp.model.request.MeteringRequest
import com.elnoro.phoenix.ema.services.api.mpp.model.request.NativeBillingRequest
import com.elnoro.phoenix.ema.services.api.mpp.model.request.TriggerForgottenPasswordRequest
import com.elnoro.phoenix.ema.services.api.mpp.model.response.AuthenticateResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.MeteringResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.NativeBillingResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.RetrieveAccountResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.RetrieveAccountResponseOld
import com.elnoro.phoenix.ema.services.api.mpp.model.response.RetrieveEntitlementsResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.RetrieveSubscriptionsResponse
import com.elnoro.phoenix.ema.services.api.mpp.model.response.TriggerForgottenPasswordResponse

import io.reactivex.Flowable

/**
 * Every call takes the service base URL per call, so one instance can serve more than one host.
 */
interface MppApi2 {

    fun meter(baseUrl: String, meteringRequest: MeteringRequest): Flowable<MeteringResponse>

    /**
     * The publisher, app key and product identifiers are passed separately on each call, not held
     * by the implementation.
     */
    fun triggerForgottenPassword(baseUrl: String, publisherId: String, appKey: String,
                           productId: String, triggerForgottenPasswordRequest: TriggerForgottenPasswordRequest)
            : Flowable<TriggerForgottenPasswordResponse>

    /**
     * byteArray is typed Long? despite its name and may be null; go by the type, not the name.
     */
    fun retrieveAccountOld(baseUrl: String, publisherId: String, appKey: String, productId: String,
                        accessToken: String, byteArray: Long?): Flowable<RetrieveAccountResponseOld>

    /**
     * Unlike retrieveAccountOld, this form needs a user id alongside the access token.
     */
    fun retrieveAccount(baseUrl: String, publisherId: String, appKey: String, productId: String,
            accessToken: String, userId: String): Flowable<RetrieveAccountResponse>

    /**
     * Billing calls need both the access token and the user id of the signed-in account.
     */
    fun nativeBilling(baseUrl: String, publisherId: String, appKey: String, productId: String,
                   accessToken: String, userId: String, request: NativeBillingRequest):
            Flowable<NativeBillingResponse>

    fun authenticate(baseUrl: String, publisherId: String, appKey: String, productId: String,
                  username: String, password: String):
            Flowable<AuthenticateResponse>

    /**
     * Subscriptions and entitlements are keyed by a session token, not the access token used by
     * the account calls.
     */
    fun retrieveSubscriptions(baseUrl: String, publisherId: String, appKey: String, productId: String,
                  sessionToken: String, userId: String): Flowable<RetrieveSubscriptionsResponse>

    fun retrieveEntitlements(baseUrl: String, publisherId: String, appKey: String, productId: String,
                              sessionToken: String, userId: String):
            Flowable<RetrieveEntitlementsResponse>
}

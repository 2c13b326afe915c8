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
 * Every call takes the service URL per call, so one instance can serve more than one host. The
 * token id, origin and version are sent as the x-tokenId, Origin and x-version headers.
 */
interface MppApi2 {

    fun metering(url: String, meteringRequest: MeteringRequest): Flowable<MeteringResponse>

    /**
     * The token id, origin and version are passed separately on each call, not held by the
     * implementation.
     */
    fun triggerForgottenPassword(url: String, tokenId: String?, origin: String?, version: String?,
                                 triggerForgottenPasswordRequest: TriggerForgottenPasswordRequest)
            : Flowable<TriggerForgottenPasswordResponse>

    /**
     * The account is looked up by its numeric id, which may be null.
     */
    fun retrieveAccountOld(tokenId: String?, sessionId: String?, origin: String?, version: String?,
                           url: String, accountId: Long?): Flowable<RetrieveAccountResponseOld>

    /**
     * Unlike retrieveAccountOld, this form looks the account up by its reference.
     */
    fun retrieveAccount(tokenId: String?, sessionId: String?, origin: String?, version: String?,
                        url: String, accountReference: String?): Flowable<RetrieveAccountResponse>

    /**
     * Billing calls need both the session and the account reference of the signed-in account.
     */
    fun validateGooglePurchase(url: String, accountReference: String, tokenId: String?, origin: String?,
                               version: String?, sessionId: String, request: NativeBillingRequest):
            Flowable<NativeBillingResponse>

    fun authenticate(tokenId: String?, origin: String?, version: String?, url: String,
                     email: String, password: String):
            Flowable<AuthenticateResponse>

    /**
     * Subscriptions and entitlements are keyed by the session and the account reference.
     */
    fun retrieveSubscriptions(tokenId: String?, sessionId: String, origin: String?, version: String?,
                              url: String, accountReference: String): Flowable<RetrieveSubscriptionsResponse>

    fun retrieveEntitlements(tokenId: String?, sessionId: String, origin: String?, version: String?,
                             url: String, accountReference: String):
            Flowable<RetrieveEntitlementsResponse>
}

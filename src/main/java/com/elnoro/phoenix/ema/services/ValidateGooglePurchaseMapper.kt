/*
 * Validates one Google Play purchase against MPP when an MPP API configuration is available. If
 * the config is present, the repository call gets its endpoint, token, origin and version from the
 * config, account and session from the user, and package, SKU and token from the purchase. Each
 * response sets a flag in the "signin" preferences, then is converted to NativeBilling through the
 * service's extension. If the config is absent, the result is a Flowable that fails with
 * NoConfigException.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.Option
import arrow.core.getOrElse
import com.elnoro.phoenix.ema.domain.config.subscriptions.MppApiConfig2
import com.elnoro.phoenix.ema.domain.mpp.GooglePurchase
import com.elnoro.phoenix.ema.domain.mpp.NativeBilling
import com.elnoro.phoenix.ema.domain.signin.User
import com.elnoro.phoenix.ema.exception.mpp.MppException
import com.elnoro.phoenix.ema.services.api.mpp.model.request.NativeBillingRequest
import com.elnoro.phoenix.ema.services.api.mpp.model.response.NativeBillingResponse
import com.elnoro.phoenix.ema.util.common.SharedPrefsFactory
import com.elnoro.phoenix.ema.util.common.getEmptyString
import io.reactivex.Flowable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

/**
 * Service, user and purchase are fixed at construction, so each instance validates only that one
 * purchase for whatever config it is applied to.
 */
class ValidateGooglePurchaseMapper constructor(private val service: MppService, private val user: User, private val purchase: GooglePurchase) : Function<Option<MppApiConfig2>, Flowable<NativeBilling>> {
    /**
     * Option.map runs the call only for a present config, and the trailing getOrElse handles the
     * absent case.
     */
    override fun apply(configOption: Option<MppApiConfig2>): Flowable<NativeBilling> = configOption.map {
        // Missing optional strings fall back to String.getEmptyString(), but tokenId, origin and
        // version are passed as null through orNull.
        service.mppApiRepository.validateGooglePurchase(
                url = it.mppEndpointUrls.account.getOrElse { String.getEmptyString() },
                accountReference = user.accountReference,
                tokenId = it.tokenId.orNull(),
                origin = it.origin.orNull(),
                version = it.version.orNull(),
                sessionId = user.sessionId,
                request = NativeBillingRequest(
                        packageName = purchase.packageName.getOrElse { String.getEmptyString() },
                        googlePlaySubscriptionId = purchase.sku.getOrElse { String.getEmptyString() },
                        token = purchase.purchaseToken.getOrElse { String.getEmptyString() },
                        redirectUrl = it.redirectUrl.getOrElse { String.getEmptyString() },
                        applicationIdentifier = it.mppAppId.getOrElse { String.getEmptyString() }
                ))
                // Remember that the purchase was synced with MPP before mapping the response
                .doOnNext(Consumer<NativeBillingResponse> { SharedPrefsFactory.createPreferences(service.appContext, "signin").putValue("mpp_successful_sync", true) })
                .map(Function<NativeBillingResponse, NativeBilling> { nativeBillingResponse -> service.run { nativeBillingResponse.toNativeBilling() } })
    }.getOrElse { Flowable.error(MppException.NoConfigException()) }
}

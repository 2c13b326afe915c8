/*
 * Sends a forgotten-password trigger for the email held by the outer
 * ForgottenPasswordConfigFunction to the account endpoint in the config, then maps the response
 * into a TriggerForgottenPassword. No error handling is added, so request or mapping failures
 * reach the subscriber unchanged.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.getOrElse
import com.elnoro.phoenix.ema.domain.config.subscriptions.MppApiConfig2
import com.elnoro.phoenix.ema.domain.mpp.TriggerForgottenPassword
import com.elnoro.phoenix.ema.services.api.mpp.model.request.TriggerForgottenPasswordRequest
import io.reactivex.Flowable

//converts: MppApiConfig2
//to:Flowable of TriggerForgottenPassword
class ConfigToForgottenPassword(
    private val outer: ForgottenPasswordConfigFunction
) : (MppApiConfig2) -> Flowable<TriggerForgottenPassword> {
    /**
     * Unlike the other requests, the endpoint URL comes first here and falls back to an empty
     * string; absent token, origin and version become null.
     */
    override fun invoke(
        mppApiConfig: MppApiConfig2
    ) = outer.service.mppApiRepository
        .triggerForgottenPassword(
            mppApiConfig.mppEndpointUrls.account
                .getOrElse (ForgottenPasswordEmptyString),
            mppApiConfig.tokenId.orNull(),
            mppApiConfig.origin.orNull(),
            mppApiConfig.version.orNull(),
            TriggerForgottenPasswordRequest(outer.email)
        )
        .map(ForgottenPasswordMapper(outer.service))

}

/*
 * Maps a forgotten-password response to the domain result by calling toForgottenPasswordResult
 * with the service as receiver scope through service.run.
 */
package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.domain.mpp.TriggerForgottenPassword
import com.elnoro.phoenix.ema.services.api.mpp.model.response.TriggerForgottenPasswordResponse
import io.reactivex.functions.Function

class ForgottenPasswordMapper(
    private val service: MppService
) : Function<TriggerForgottenPasswordResponse, TriggerForgottenPassword> {
    override fun apply(
        triggerForgottenPasswordResponse: TriggerForgottenPasswordResponse
    ) = service.run { triggerForgottenPasswordResponse.toForgottenPasswordResult() }
}

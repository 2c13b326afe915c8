/*
 * Holds the service and email read by ConfigToForgottenPassword; a present config yields the
 * request stream, otherwise a stream failing with NoConfigException.
 */
package com.elnoro.phoenix.ema.services

import arrow.core.Option
import arrow.core.getOrElse
import com.elnoro.phoenix.ema.domain.config.subscriptions.MppApiConfig2
import com.elnoro.phoenix.ema.domain.mpp.TriggerForgottenPassword
import io.reactivex.Flowable
import io.reactivex.functions.Function

class ForgottenPasswordConfigFunction (
    val service: MppService,
    val email: String
): Function<Option<MppApiConfig2>, Flowable<TriggerForgottenPassword>>{
    override fun apply(
        it: Option<MppApiConfig2>
    ) = it.map(ConfigToForgottenPassword(this)).getOrElse(ForgottenPasswordNoConfigError)
}

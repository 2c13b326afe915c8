package com.elnoro.phoenix.ema.services

import com.elnoro.phoenix.ema.domain.mpp.Metering
import com.elnoro.phoenix.ema.exception.mpp.MppException
import io.reactivex.Flowable

/**
 * Fails metering with NoConfigException as there is no config
 */
object MeteringNoConfigProvider : Function0<Flowable<Metering>> {
    /**
     * Metering without config emits an error immediately and never reaches the repository.
     */
    override fun invoke(): Flowable<Metering> = Flowable.error(MppException.NoConfigException())
}

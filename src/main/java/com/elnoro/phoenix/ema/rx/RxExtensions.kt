package com.elnoro.phoenix.ema.rx

import io.reactivex.Flowable
import java.util.concurrent.TimeUnit

/**
 * On error, waits for the given delay and then emits the original error.
 */
fun <T : Any> Flowable<T>.onErrorDelay(delay: Long,
                                             timeUnit: TimeUnit) : Flowable<T> {
    // The delay applies only to errors; the stream still fails afterwards with the same throwable,
    // e.g. for pacing retries.
    return this.onErrorResumeNext { t: Throwable ->
        Flowable.timer(delay, timeUnit)
                .flatMap { Flowable.error<T>(t) }
    }
}

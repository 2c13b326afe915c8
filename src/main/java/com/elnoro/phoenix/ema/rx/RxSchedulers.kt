package com.elnoro.phoenix.ema.rx

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Central scheduler access, so callers share one place that can be swapped or stubbed.
 */
object RxSchedulers {
    fun io(): Scheduler {
        return Schedulers.io()
    }

    fun computation(): Scheduler {
        return Schedulers.computation()
    }

    fun single(): Scheduler {
        return Schedulers.single()
    }

    fun ui(): Scheduler {
        return AndroidSchedulers.mainThread()
    }

    /**
     * Where the view models hand their results to LiveData and views: the main thread.
     */
    fun trampoline(): Scheduler {
        return AndroidSchedulers.mainThread()
    }
}

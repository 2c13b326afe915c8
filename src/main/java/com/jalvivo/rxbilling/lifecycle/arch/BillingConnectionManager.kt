/*
 * Works like the androidx variant, but uses a different Connectable type and logs through the
 * Logger facade. ON_START subscribes to connect() and keeps the Disposable, and ON_STOP disposes
 * it.
 */
package com.jalvivo.rxbilling.lifecycle.arch

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import billing.rx.api.connection.Connectable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import logging.facade.Logger

class BillingConnectionManager<T>(
    private val connectable: Connectable<T>
) : LifecycleObserver {

    /**
     * Holds the subscription from the latest connect(), and stays null until the first ON_START.
     */
    private var disposable: Disposable? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun connect() {
        Logger.log("connect")
        disposable = connectable
            .connect()
            .subscribe(
                LogNextConsumer,
                LogErrorConsumer,
                LogCompleteAction
            )
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun disconnect() {
        Logger.log("disconnect")
        disposable?.dispose()
    }

    private object LogNextConsumer : Consumer<Any?> {
        override fun accept(t: Any?) {
            Logger.log("$t")
        }
    }

    /**
     * Because an error consumer is supplied, connection failures are logged here instead of
     * reaching the global RxJavaPlugins handler as unhandled errors.
     */
    private object LogErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            Logger.log(t)
        }
    }

    private object LogCompleteAction : Action {
        override fun run() {
            Logger.log("onComplete")
        }
    }

}

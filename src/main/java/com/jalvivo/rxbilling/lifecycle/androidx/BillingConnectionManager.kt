/*
 * Ties a billing connection to a lifecycle owner. Once this observer is added to a Lifecycle,
 * ON_START subscribes to the connectable's connect() stream and ON_STOP disposes that
 * subscription, so the connection lives only between start and stop. Every emission, error and
 * completion is only logged through Timber.
 */
package com.jalvivo.rxbilling.lifecycle.androidx

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.jalvivo.rxbilling.connection.Connectable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import timber.log.Timber

class BillingConnectionManager<T>(
	private val connectable: Connectable<T>
) : LifecycleObserver {

	private var disposable: Disposable? = null

	@OnLifecycleEvent(Lifecycle.Event.ON_START)
	fun connect() {
		Timber.d("connect")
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
		Timber.d("disconnect")
		disposable?.dispose()
	}

	/**
	 * Typed Any? so one shared object can serve every T.
	 */
	private object LogNextConsumer : Consumer<Any?> {
		override fun accept(t: Any?) {
			Timber.d("$t")
		}
	}

	private object LogErrorConsumer : Consumer<Throwable> {
		override fun accept(t: Throwable) {
			Timber.e(t)
		}
	}

	private object LogCompleteAction : Action {
		override fun run() {
			Timber.d("onComplete")
		}
	}

}

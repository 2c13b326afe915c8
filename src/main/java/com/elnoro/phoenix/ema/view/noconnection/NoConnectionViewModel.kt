/*
 * Watches device connectivity for the no-connection banner. It publishes each result, along with
 * the user's close and retry clicks, as NoConnectionState values in one LiveData that it shares
 * with the fragment. Monitoring starts in init and is disposed in onCleared. Each connectivity
 * change is mapped to a Boolean: a connected network is confirmed by an internet check, and any
 * other state becomes false. The fragment reads and writes the isConnected and isDismissible
 * flags.
 */
package com.elnoro.phoenix.ema.view.noconnection

import android.app.Application
import android.net.NetworkInfo
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.github.pwittchen.reactivenetwork.library.rx2.Connectivity
import com.github.pwittchen.reactivenetwork.library.rx2.ReactiveNetwork
import com.elnoro.phoenix.ema.rx.RxSchedulers
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.util.common.getLogTag
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleSource
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Function
import java.util.concurrent.Callable

class NoConnectionViewModel (application: Application) : AndroidViewModel(application) {

    private val stateLiveData = MutableLiveData<NoConnectionState>()
    private val disposables = CompositeDisposable()

    var isConnected: Boolean = true
    /**
     * Cleared by onCloseClicked, and while it is false the fragment suppresses no-network
     * messages.
     */
    var isDismissible: Boolean = true

    init {
        subscribeToNetwork()
    }

    private fun subscribeToNetwork() {
        // Added to disposables so that onCleared stops this network subscription.
        disposables.add(observeConnectivity()
                .subscribeOn(RxSchedulers.io())
                .observeOn(RxSchedulers.trampoline())
                .subscribe({
                    state.value = NetworkAvailability(it)
                }) {
                    // On a stream error the device is treated as offline, and by Rx rules the
                    // stream then ends, so no further connectivity updates arrive.
                    state.value = NetworkAvailability(false)

                    LogEntriesService.instance.logError(getLogTag(), "Failed to Get Network.", it.message
                            ?: "Check internet connectivity error")
                })
    }

    private fun observeConnectivity(): Observable<Boolean> {
        return ReactiveNetwork.observeNetworkConnectivity(getApplication())
                .flatMapSingle(ConnectivityMapper)
    }

     /**
      * Exposed as mutable, so the same LiveData carries both the network results and the click
      * states.
      */
     val state: MutableLiveData<NoConnectionState>
         get() {
             return stateLiveData
         }

    private object ConnectivityMapper : Function<Connectivity, SingleSource<Boolean>> {
        override fun apply(connectivity: Connectivity): SingleSource<Boolean> {
            // Being on a connected network does not prove internet access, so a CONNECTED state
            // triggers an actual reachability check, while every other state emits false at once.
            return if (connectivity.state() == NetworkInfo.State.CONNECTED) {
                ReactiveNetwork.checkInternetConnectivity()
            } else {
                Single.fromCallable(NoInternetCallable)
            }
        }

        private object NoInternetCallable : Callable<Boolean> {
            override fun call(): Boolean {
                return false
            }
        }
    }

    fun onCloseClicked() {
        // Cleared before CloseState is posted, so later disconnects keep the banner hidden until
        // onRetry or a non-network error sets the flag again.
        isDismissible = false
        state.value = CloseState
    }

    fun onRetryClicked() {
        state.value = RetryState
    }

    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }
}

package com.elnoro.phoenix.ema.session

import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwner
import com.elnoro.phoenix.ema.AuthAppLifecycleObserver
import com.elnoro.phoenix.ema.rx.RxSchedulers
import com.elnoro.phoenix.ema.util.common.SharedPrefsFactory
import io.reactivex.Flowable

/**
 * This class will initiate a potential auth session, but will NOT attempt
 * to verify the session if the user is not signed in.
 */
class SessionStarter(
        private val context: Context,
        private val authAppLifecycleObserver: AuthAppLifecycleObserver) {

    /**
     * This will notify the observer that the app entered the background and
     * cleanly remove the app lifecycle observer.
     */
    fun clearSession() {
        // The observer is told about the background before removal, because once removed it
        // receives no further lifecycle callbacks.
        authAppLifecycleObserver.onEnterBackground()
        ProcessLifecycleOwner.get().lifecycle.removeObserver(authAppLifecycleObserver)
    }

    /**
     * This will initiate a potential session verify task.  If the user
     * is currently signed in (a sign-in provider is stored), the auth
     * lifecycle observer is registered.
     */
    fun startObserving() {
        // The preference read runs off the calling thread on the computation scheduler, and errors
        // are not handled by the subscriber.
        Flowable.fromCallable {
            val preferences = SharedPrefsFactory.wrapPreferences(
                    preferences = context.getSharedPreferences("signin", Context.MODE_PRIVATE)
            ).preferences
            // A missing key yields the empty default, which counts as signed out.
            val provider = preferences.getString("provider", "") as String
            val providerAvailable = provider.isNotEmpty()
            if (providerAvailable) {
                // Only a non-empty stored provider registers the observer, so signed-out users
                // never trigger session verification.
                Handler(Looper.getMainLooper()).post {
                    ProcessLifecycleOwner.get().lifecycle.addObserver(authAppLifecycleObserver)
                }
            }
        }
                .subscribeOn(RxSchedulers.computation())
                .subscribe()
    }
}

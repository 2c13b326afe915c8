/*
 * Declares Koin bindings for view-layer helpers, all built on the application context: a fresh
 * GestureDetector for each request, and single shared instances of the sign-in, crypto, security,
 * lifecycle, session and billing objects.
 */
package com.elnoro.phoenix.ema.view.di

import android.view.GestureDetector
import com.android.billingclient.api.BillingClient
import com.elnoro.phoenix.ema.AuthAppLifecycleObserver
import com.elnoro.phoenix.ema.session.SessionStarter
import com.elnoro.phoenix.ema.util.billing.SecurityHelper
import com.elnoro.phoenix.ema.util.crypto.CipherHelper
import com.elnoro.phoenix.ema.util.ui.GoogleSignInHelper
import com.jalvivo.rxbilling.client.RxBilling
import com.jalvivo.rxbilling.client.RxBillingImpl
import com.jalvivo.rxbilling.connection.BillingClientFactory
import io.reactivex.FlowableTransformer
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module

val viewModule = module {
    // The listener arrives as a Koin parameter, so callers supply it through parametersOf and get
    // a new detector every time.
    factory { (listener: GestureDetector.OnGestureListener) ->
        GestureDetector(
                androidApplication(),
                listener
        )
    }
    single { GoogleSignInHelper(androidApplication(), get()) }
    single { CipherHelper(androidApplication()) }
    single { SecurityHelper() }
    // Each get() is resolved by type from Koin's graph, so all six dependencies must be declared
    // in a loaded module, or resolution fails on first use.
    single { AuthAppLifecycleObserver(androidApplication(), get(), get(), get(), get(), get(), get()) }
    single { SessionStarter(androidApplication(), get()) }
    // retry(2L) resubscribes to the billing client flowable up to two times after an error, giving
    // three attempts before the error passes on.
    single<RxBilling> { RxBillingImpl(BillingClientFactory(androidApplication(), FlowableTransformer<BillingClient, BillingClient> { it.retry(2L) })) }
}

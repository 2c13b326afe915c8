package com.elnoro.phoenix.ema.view.di

import android.view.GestureDetector
import com.android.billingclient.api.b
import com.elnoro.phoenix.ema.AuthAppLifecycleObserver
import com.elnoro.phoenix.ema.session.SessionStarter
import com.elnoro.phoenix.ema.util.billing.SecurityHelper
import com.elnoro.phoenix.ema.util.crypto.CipherHelper
import com.elnoro.phoenix.ema.util.ui.GoogleSignInHelper
import g.b.a.a.c_2
import io.reactivex.j_2
import org.koin.android.ext.koin.androidApplication
import org.koin.dsl.module

val viewModule = module {
    // A new detector is built for each request, with the listener passed as a parameter.
    factory { (listener: GestureDetector.OnGestureListener) ->
        GestureDetector(
                androidApplication(),
                listener
        )
    }
    // Each single is created once for the Koin container and shared by every consumer.
    single { GoogleSignInHelper(androidApplication(), get()) }
    single { CipherHelper(androidApplication()) }
    single { SecurityHelper() }
    single { AuthAppLifecycleObserver(androidApplication(), get(), get(), get(), get(), get(), get()) }
    single { SessionStarter(androidApplication(), get()) }
    // The explicit type argument registers this instance under that type, not under the concrete
    // class.
    single<g.b.a.a.b> { c_2(g.b.a.b.a_2(androidApplication(), j_2<b, b> { it.c(2L) })) }
}

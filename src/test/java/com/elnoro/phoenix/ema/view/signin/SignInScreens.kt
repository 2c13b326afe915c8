package com.elnoro.phoenix.ema.view.signin

import android.app.Activity
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import com.elnoro.phoenix.ema.services.MppService2
import com.elnoro.phoenix.ema.standin.AndroidKeyStoreStandIn
import com.elnoro.phoenix.ema.standin.StandInServer
import io.reactivex.schedulers.Schedulers
import org.koin.core.context.KoinContextHandler
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * What the sign-in tests share: the stand-in server fresh, a key store, the manifest's content
 * providers created as the system does at process start (Robolectric leaves that out), the config the
 * app caches at its start, and waiting on the app's threads.
 */
fun startStandIn() {
    // Reset after start so no entitlement or request of an earlier test carries over.
    StandInServer.start()
    StandInServer.reset()
    val app = RuntimeEnvironment.getApplication()
    // Before the providers and the config, since stored values are encrypted with the key store.
    AndroidKeyStoreStandIn.install()
    // Without GET_PROVIDERS the providers field is left null.
    app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.forEach {
        @Suppress("UNCHECKED_CAST")
        Robolectric.setupContentProvider(Class.forName(it.name) as Class<ContentProvider>, it.authority)
    }
    // The server config that the app fetches and caches at its start
    KoinContextHandler.get().get<MppService2>().getSubscription().subscribeOn(Schedulers.io()).blockingLast()
}

/** Runs the main looper until [value] gives something (the network answers on other threads). */
fun <T> waitFor(value: () -> T?): T {
    // 500 rounds of at least 20 ms each: about 10 s before timing out.
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        value()?.let { return it }
        Thread.sleep(20)
    }
    error("timed out")
}

/**
 * false becomes null, which waitFor takes as "not yet".
 */
fun waitUntil(condition: () -> Boolean) = waitFor { if (condition()) true else null }

fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

/** The data binding of the activity's first fragment. */
fun <T : ViewDataBinding> AppCompatActivity.fragmentBinding(): T =
    DataBindingUtil.getBinding<T>(supportFragmentManager.fragments.first { it is Fragment }.requireView())!!

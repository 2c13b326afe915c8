/*
 * Bridges push events to the Neolane SDK: it configures the SDK singleton, registers device
 * tokens, and reports push receive and open events. When no integration key is set, each notify
 * method first fetches the push config through the Koin-provided NotificationConfigProvider on the
 * io scheduler, applies the campaign, and then sends. Requests run through NeolaneAsyncRunner,
 * whose listeners only log outcomes. All config subscriptions go into one shared
 * CompositeDisposable.
 */
package com.elnoro.phoenix.ema.util.neolane

import android.content.Context
import android.util.Log
import com.elnoro.phoenix.ema.rx.RxSchedulers
import com.elnoro.phoenix.ema.domain.push.config.AdobeCampaign2
import com.elnoro.phoenix.ema.domain.push.config.PushNotificationConfig
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.notifications.NotificationConfigProvider
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.neolane.android.v1.Neolane
import com.neolane.android.v1.NeolaneException
import com.neolane.android.v1.NeolaneAsyncRunner
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import org.koin.core.KoinComponent
import java.io.IOException

object NeolaneUtils: KoinComponent {
    /**
     * This is read when the object initializes, so Koin must be started before NeolaneUtils is
     * first accessed.
     */
    private val scope = getKoin()._scopeRegistry.rootScope
    private val notificationServiceDelegate = lazy {
        scope.get<NotificationConfigProvider>(NotificationConfigProvider::class, null, null)
    }

    private val disposables = CompositeDisposable()

    /**
     * Delegates to the lazy above, so the provider is resolved on first use, which happens only in
     * the paths that lack an integration key.
     */
    private val notificationService by notificationServiceDelegate

    /**
     * The notify methods treat a non-null integration key as proof that this setup has already
     * run.
     */
    fun setAdobeCampaign(adobeCampaign: AdobeCampaign2) {
        Neolane.getInstance().setIntegrationKey(adobeCampaign.integrationKey)
        Neolane.getInstance().setMarketingHost(adobeCampaign.marketingHost)
        Neolane.getInstance().setTrackingHost(adobeCampaign.trackingHost)
    }

    fun registerToken(token: String?, context: Context) {
        // Registers the token together with this device's id; success logs the token, and failures
        // go only to Logcat.
        NeolaneAsyncRunner(Neolane.getInstance()).registerDevice(token, AndroidCommons.getDeviceId(context), null, context, object : NeolaneAsyncRunner.RequestListener {
            override fun onComplete(result: String?, state: Any?) {
                // Logs an empty string when the token is null.
                LogEntriesService.instance.consoleLogger("AdobeCampaignToken", token ?: "")
            }

            override fun onNeolaneException(e: NeolaneException?, state: Any?) {
                Log.e("AdobeCampaignToken", "Neolane" + "error " + e?.errorString, e)
            }

            override fun onIOException(e: IOException?, state: Any?) {
                Log.e("AdobeCampaignToken", "IOError " + e?.message, e)
            }
        })
    }

    /**
     * The first element must be a decimal Int string, because toInt() throws on anything else
     * before the request starts; the second element is passed unchanged.
     */
    private fun sendOpening(adobePushIdentifiers: Pair<String, String>) {
        NeolaneAsyncRunner(Neolane.getInstance()).notifyOpening(adobePushIdentifiers.first.toInt(), adobePushIdentifiers.second, object : NeolaneAsyncRunner.RequestListener {
            override fun onComplete(result: String?, state: Any?) {}

            override fun onNeolaneException(e: NeolaneException?, state: Any?) {
                Log.e("NeolaneUtils", "Neolane opening exception: ${e?.errorCode} ${e?.message} ${e?.errorString}", e)
            }

            override fun onIOException(e: java.io.IOException?, state: Any?) {
                Log.e("NeolaneUtils", "IO exception: ${e?.message}", e)
            }
        })
    }

    /**
     * Error handler for the config fetch in notifyAdobeCampaignOpening; it only logs, so no
     * opening is sent after a failure.
     */
    private object OpeningErrorLogger : Consumer<Throwable> {
        override fun accept(error: Throwable) {
            LogEntriesService.instance.consoleErrorLogger("NeolaneUtils", error.localizedMessage, error)
        }
    }

    fun notifyAdobeCampaignOpening(adobePushIdentifiers: Pair<String, String>) {
        // When getIntegrationKey() returns null the campaign is not yet set up, so the config is fetched on the io
        // scheduler before the send.
        if (Neolane.getInstance().getIntegrationKey() == null) {
            // subscribeOn moves the config fetch to the io scheduler; setup and send then run on
            // whichever thread emits the config.
            notificationService.getPushNotificationConfig()
                    .subscribeOn(RxSchedulers.io())
                    .subscribe(Consumer<PushNotificationConfig> {
                        // Setup and send both sit inside map, so they happen only when
                        // adobeCampaign yields a value.
                        it.adobeCampaign.map {
                            setAdobeCampaign(it)
                            sendOpening(adobePushIdentifiers)
                        }
                    }, OpeningErrorLogger)
                    .let(disposables::add)
        } else {
            sendOpening(adobePushIdentifiers)
        }
    }

    /**
     * Has the same preconditions on the pair as sendOpening, but reports that the push arrived.
     */
    private fun sendReceive(adobePushIdentifiers: Pair<String, String>) {
        NeolaneAsyncRunner(Neolane.getInstance()).notifyReceive(adobePushIdentifiers.first.toInt(), adobePushIdentifiers.second, object : NeolaneAsyncRunner.RequestListener {
            override fun onComplete(result: String?, state: Any?) {}

            override fun onNeolaneException(e: NeolaneException?, state: Any?) {
                Log.e("NeolaneUtils", "Neolane receive exception: ${e?.errorCode} ${e?.message} ${e?.errorString}", e)
            }

            override fun onIOException(e: java.io.IOException?, state: Any?) {
                Log.e("NeolaneUtils", "IO exception: ${e?.message}", e)
            }
        })
    }

    /**
     * Error handler for the config fetch in notifyAdobeCampaignReceive; after a failure no receive
     * is sent.
     */
    private object ReceiveErrorLogger : Consumer<Throwable> {
        override fun accept(error: Throwable) {
            LogEntriesService.instance.consoleErrorLogger("NeolaneUtils", error.localizedMessage, error)
        }
    }

    fun notifyAdobeCampaignReceive(adobePushIdentifiers: Pair<String, String>) {
        // Mirrors notifyAdobeCampaignOpening: with no integration key the config is fetched and
        // applied first, otherwise the receive is sent directly.
        if (Neolane.getInstance().getIntegrationKey() == null) {
            notificationService.getPushNotificationConfig()
                    .subscribeOn(RxSchedulers.io())
                    .subscribe(Consumer<PushNotificationConfig> {
                        it.adobeCampaign.map {
                            setAdobeCampaign(it)
                            sendReceive(adobePushIdentifiers)
                        }
                    }, ReceiveErrorLogger)
                    .let(disposables::add)
        } else {
            sendReceive(adobePushIdentifiers)
        }
    }
}

/*
 * Application subclass that runs once per process. It stores the application context for static
 * use, then starts the image viewer, Koin and the crash, feedback and analytics SDKs. It also
 * installs a global Rx error handler, starts session observing and registers a notification
 * channel. The companion holds process-wide state that other code reads through the class name.
 * The order in onCreate matters: appContext is set first because SDK setup reads it, and Koin
 * starts before the injected SessionStarter is first touched.
 */
package com.elnoro.phoenix.ema

import android.annotation.SuppressLint
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.adobe.mobile.Config
import com.apptentive.android.sdk.Apptentive
import com.comscore.Analytics
import com.comscore.PublisherConfiguration
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.core.CrashlyticsCore
import com.github.piasy.biv.loader.glide.GlideImageLoader
import com.elnoro.phoenix.ema.domain.HomeSection
import com.elnoro.phoenix.ema.domain.Section
import com.elnoro.phoenix.ema.exception.api.ApiException
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.session.SessionStarter
import com.elnoro.phoenix.ema.util.common.getEmptyString
import com.elnoro.phoenix.ema.util.common.getLogTag
import com.miamiherald.droid.dolphinsfball.R
import com.github.piasy.biv.BigImageViewer
import io.fabric.sdk.android.Fabric
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.plugins.RxJavaPlugins
import org.koin.android.ext.android.inject
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

open class PhoenixApplication : Application() {

    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var appContext: Context
        var configured = true
        var currentSectionId = String.getEmptyString()
        /**
         * Keyed by string id and replaced as a whole map, and homeSectionName scans its values on
         * every read.
         */
        var sections = mapOf<String, Section>()

        /**
         * The name of the home (multi-section) section among the loaded sections; empty before
         * they are loaded.
         */
        val homeSectionName: String
            get() = sections.values.filterIsInstance<HomeSection>().firstOrNull()?.name.orEmpty()
    }

    /**
     * Resolved lazily from Koin on first access, so it can only be used after startKoin has run in
     * onCreate.
     */
    private val authHelper: SessionStarter by inject()

    /**
     * Sets up the image viewer, Koin, the third-party SDKs and the Rx error handler.
     */
    override fun onCreate() {
        super.onCreate()

        appContext = applicationContext

        BigImageViewer.initialize(GlideImageLoader.with(appContext))

        startKoin {
            androidContext(this@PhoenixApplication)
            modules(AppModules.modules)
        }

        initSdks()

        setupRxErrorHandler()
        onReady()
        authHelper.startObserving()
        createNotificationChannel()
    }

    /**
     * Open so a subclass can change which SDKs start; an override can reuse the protected helpers,
     * while Crashlytics and comScore setup stay private here.
     */
    protected open fun initSdks() {
        initCrashlytics()
        registerApptentive()
        setupAdobeContext()
        initComscore()
    }

    protected fun registerApptentive() {
        Apptentive.register(this, getString(R.string.apptentive_key), getString(R.string.apptentive_signature))
    }

    protected fun setupAdobeContext() {
        Config.setContext(appContext)
    }

    private fun createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = getString(R.string.channel_name)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            // Notifications must name the id "1" to post on this channel; re-creating it with the
            // same settings on later launches has no effect.
            val channel = NotificationChannel("1", name, importance)
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            val notificationManager = getSystemService(NotificationManager::class.java)!!
            notificationManager.createNotificationChannel(channel)
        }
    }

    private fun initComscore() {
        val partnerConfig = PublisherConfiguration.Builder()
            .publisherId("YOUR_COMSCORE_PUBLISHER_ID")
            .build()
        Analytics.getConfiguration().addClient(partnerConfig)
        Analytics.getConfiguration().setApplicationName(getString(R.string.comscore_app_name))
        Analytics.start(appContext)
    }

    private fun initCrashlytics() {
        Fabric.with(
            appContext,
            Crashlytics.Builder()
                .core(CrashlyticsCore.Builder().disabled(false).build()).build()
        )
    }

    private fun setupRxErrorHandler() {
        // Receives every error Rx cannot deliver to a subscriber. An UndeliverableException is
        // unwrapped to its cause. If that cause, or a bare error, is an
        // ApiException.UnexpectedException, it is only logged, for example an UnexpectedException
        // arriving after its stream was disposed. Anything else is rethrown exactly as received,
        // wrapper included, so it is not silently swallowed.
        RxJavaPlugins.setErrorHandler { throwable ->
            val error = when (throwable) {
                is UndeliverableException -> throwable.cause
                else -> throwable
            }

            if (error is ApiException.UnexpectedException) {
                LogEntriesService.instance.logError(getLogTag(), "RxError with the API", error.message.toString())
            } else {
                throw throwable
            }
        }
    }

    private fun onReady() {
    }

}

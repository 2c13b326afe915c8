/*
 * Drives the real SettingsActivity under Robolectric, using Koin's app modules and StandInServer.
 * Each test finds preferences by key, clicks them and reads the intents the activity starts. It
 * first sets up the account state, by logging in through MppService2, installing TestBilling
 * purchases or entitling a user on the server, and only then opens the screen. The helpers wait
 * with awaitMain for asynchronous work to reach the main thread before asserting.
 */
package com.elnoro.phoenix.ema.view.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import androidx.fragment.app.FragmentActivity
import androidx.preference.Preference
import com.elnoro.phoenix.ema.AppModules
import com.elnoro.phoenix.ema.services.ConfigService
import com.elnoro.phoenix.ema.services.MppService2
import com.elnoro.phoenix.ema.services.UserSessionService
import com.elnoro.phoenix.ema.standin.AndroidKeyStoreStandIn
import com.elnoro.phoenix.ema.standin.StandInServer
import com.elnoro.phoenix.ema.util.inappbrowser.WebViewActivity
import com.elnoro.phoenix.ema.view.signin.purchase.PurchaseActivity
import com.elnoro.phoenix.ema.view.signin.purchase.TestBilling
import com.elnoro.phoenix.ema.view.signin.purchase.TestBilling.Companion.awaitMain
import com.miamiherald.droid.dolphinsfball.R
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.security.Permission

/**
 * Each action of the settings screen, signed in and signed out where they differ, against the
 * stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // reset runs before every test, so each one begins from the same server state.
        StandInServer.start()
        StandInServer.reset()
        // The server config, fetched and kept as the launch does
        KoinContextHandler.get().get<ConfigService>().findSections(false).subscribeOn(Schedulers.io()).blockingFirst()
    }

    @After
    fun tearDown() = stopKoin()

    private lateinit var activity: FragmentActivity

    /**
     * The sign-in preference appearing is taken as the sign that the preference screen is ready.
     */
    private fun open() {
        activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        awaitMain { pref(R.string.pref_sign_in) != null }
    }

    /**
     * single() fails the test unless the activity holds exactly one fragment.
     */
    private fun pref(key: Int) = (activity.supportFragmentManager.fragments.single() as SettingsActivity.GeneralPreferenceFragment)
        .findPreference<Preference>(app.getString(key))

    /**
     * Returns the keys of the visible preferences in the order given, so assertions compare key
     * names; when signed out, for example, this gives pref_sign_in and pref_subscribe.
     */
    private fun visible(vararg keys: Int) = keys.filter { pref(it)!!.isVisible }.map { app.getString(it) }

    private fun click(key: Int) = pref(key)!!.performClick()

    /**
     * Consumes the next started activity, so consecutive calls return consecutive launches.
     */
    private fun started(): Intent {
        awaitMain { shadowOf(activity).peekNextStartedActivity() != null }
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * Logs in before the screen opens, so the screen starts signed in.
     */
    private fun signIn() = KoinContextHandler.get().get<MppService2>()
        .login("robin@newsroom.example", "robin-pass-1").subscribeOn(Schedulers.io()).blockingFirst()

    /**
     * The account-related preferences, in the order visible() reports them.
     */
    private val account = intArrayOf(R.string.pref_user_info, R.string.pref_sign_in, R.string.pref_create_account,
        R.string.pref_subscribe, R.string.pref_manage_subscriptions, R.string.pref_sign_out)

    @Test
    fun signedOutTheScreenOffersSignInAndSubscribeAndOpensTheConfigLinksInTheInAppBrowser() {
        open()

        assertEquals(listOf("pref_sign_in", "pref_subscribe"), visible(*account))
        assertFalse(pref(R.string.pref_testing_options_key)!!.isVisible)
        click(R.string.pref_terms_of_services)
        val browser = started()
        // Config links open WebViewActivity, which is checked by class name and by URL prefix.
        assertEquals(WebViewActivity::class.java.name, browser.component!!.className)
        assertTrue(browser.getStringExtra(WebViewActivity.EXTRA_URL)!!.startsWith("https://www.newsroom.example/terms"))
    }

    @Test
    fun signedInTheScreenShowsTheUserAndSignOutLogsThemOut() {
        signIn()
        open()
        assertEquals("Robin Reader", pref(R.string.pref_user_info)!!.title)
        assertEquals(app.getString(R.string.settings_no_active_subscription_message), pref(R.string.pref_user_info)!!.summary)
        assertEquals(listOf("pref_user_info", "pref_subscribe", "pref_sign_out"), visible(*account))
        // The stored credentials are looked for under the keys user_e and user_p in the signin
        // preferences file.
        val stored = app.getSharedPreferences("signin", Context.MODE_PRIVATE)
        awaitMain { stored.contains("user_e") && stored.contains("user_p") }

        click(R.string.pref_sign_out)

        val users = KoinContextHandler.get().get<UserSessionService>()
        // Sign-out completes asynchronously, so the test waits until both the screen and the
        // session show no user.
        awaitMain { pref(R.string.pref_sign_in)!!.isVisible && users.observeUser().blockingFirst().isEmpty() }
        assertFalse(pref(R.string.pref_sign_out)!!.isVisible)
        // Nor are the reader's email and password kept
        assertFalse(stored.contains("user_e") || stored.contains("user_p"))
    }

    @Test
    fun afterASignOutTheNextReaderComesBackWithoutTheFormerReadersSubscription() {
        // Installed before anything is signed in, since this test restarts the app and reads the
        // stored state back.
        AndroidKeyStoreStandIn.install()
        StandInServer.entitle("robin@newsroom.example")
        signIn()
        open()
        assertEquals(app.getString(R.string.settings_subscription_summary), pref(R.string.pref_user_info)!!.summary)
        click(R.string.pref_sign_out)
        awaitMain { pref(R.string.pref_sign_in)!!.isVisible }
        // A second user signs in outside the screen, after the first one has signed out.
        KoinContextHandler.get().get<MppService2>().login("sam@newsroom.example", "sam-pass-2").subscribeOn(Schedulers.io()).blockingFirst()

        // The next start restores the signed-in reader from what the app stored
        stopKoin()
        startKoin { androidContext(app); modules(AppModules.modules) }
        open()
        awaitMain { pref(R.string.pref_user_info)!!.isVisible }
        assertEquals("Sam Sample", pref(R.string.pref_user_info)!!.title)
        assertEquals(app.getString(R.string.settings_no_active_subscription_message), pref(R.string.pref_user_info)!!.summary)
    }

    @Test
    fun signedOutWithAPlayPurchaseTheScreenOffersAnAccountAndManagesTheSubscriptionOnPlay() {
        // TestBilling reports one owned Play purchase while no user is signed in.
        TestBilling.install(app, owned = listOf(TestBilling.purchase("play-token-1")))
        open()
        // Purchases are queried asynchronously, so the test waits for the create-account item to
        // appear.
        awaitMain { pref(R.string.pref_create_account)!!.isVisible }
        assertEquals(listOf("pref_user_info", "pref_create_account", "pref_manage_subscriptions"), visible(*account))
        assertEquals(app.getString(R.string.settings_subscription_no_account_summary, app.getString(R.string.monthly)),
            pref(R.string.pref_user_info)!!.summary)

        click(R.string.pref_create_account)
        assertEquals("com.elnoro.phoenix.ema.view.signin.createaccount.CreateAccountActivity", started().component!!.className)
        click(R.string.pref_manage_subscriptions)
        // Managing the subscription opens the Play subscriptions page by its URL rather than an
        // in-app screen.
        assertEquals("https://play.google.com/store/account/subscriptions", started().dataString)
    }

    @Test
    fun signInReturnsToAScreenShowingTheSignedInUser() {
        open()
        click(R.string.pref_sign_in)
        val signIn = started()
        assertEquals("com.elnoro.phoenix.ema.view.signin.SignInActivity", signIn.component!!.className)

        // receiveResult delivers the sign-in screen's result to the activity as though it had
        // finished with RESULT_OK and these user extras. The expiration lies far ahead, so manage
        // subscriptions shows and subscribe does not.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, Intent()
            .putExtra("key_user_name", "Robin Reader")
            .putExtra("key_digital_access_name", "Digital Access")
            .putExtra("key_digital_access_expiration", "2099-01-31T23:59:59"))

        awaitMain { pref(R.string.pref_sign_out)!!.isVisible }
        assertEquals("Robin Reader", pref(R.string.pref_user_info)!!.title)
        assertEquals(listOf("pref_user_info", "pref_manage_subscriptions", "pref_sign_out"), visible(*account))
    }

    @Test
    fun subscribeOpensThePurchaseScreen() {
        open()
        click(R.string.pref_subscribe)
        assertEquals(PurchaseActivity::class.java.name, started().component!!.className)
    }

    @Test
    fun pushAlertsOpenTheSystemNotificationSettingsOfTheApp() {
        open()
        click(R.string.pref_push_alerts)
        // The notification settings are started for a result, so the test reads the for-result
        // queue instead of the plain one.
        awaitMain { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val settings = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.intent.action)
        assertEquals(app.packageName, settings.intent.getStringExtra(Settings.EXTRA_APP_PACKAGE))
    }

    @Test
    fun emailSupportOpensTheMessageCenterOfTheSupportSdk() {
        open()
        click(R.string.pref_email_support)
        assertEquals("com.apptentive.android.sdk.ApptentiveViewActivity", started().component!!.className)
    }

    @Test
    fun theQaSwitchRestartsTheAppBeforeItsProcessEnds() {
        open()
        val exits = mutableListOf<Int>()
        // The SecurityManager turns System.exit into a recorded status plus an exception, so the
        // test JVM keeps running; checkPermission allows every other check.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) = Unit
            override fun checkExit(status: Int) {
                exits += status
                throw SecurityException("exit")
            }
        })
        try {
            // If the exit happens on the main thread during the click or the wait, its
            // SecurityException lands in the catch below.
            click(R.string.pref_qa_environment)
            awaitMain { exits.isNotEmpty() }
        } catch (e: SecurityException) {
        } finally {
            // Removed in finally, so later tests run without it.
            System.setSecurityManager(null)
        }
        // Expects exactly one exit, with status 0, and the app's launch activity started from the
        // application context.
        assertEquals(listOf(0), exits)
        val launch = shadowOf(app).nextStartedActivity
        assertEquals(app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component, launch.component)
    }
}

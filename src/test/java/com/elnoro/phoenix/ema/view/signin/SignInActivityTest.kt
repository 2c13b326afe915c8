/*
 * Drives the email sign-in screen under Robolectric against the StandInServer that startStandIn
 * starts and resets, and stops Koin after each test. The first test submits a refused password and
 * dismisses the error dialog. It then retries with the accepted password and reads the finished
 * activity's result and the saved preferences. The second test signs in the same way and resets
 * the server. It then replays a process stop and start to check that the session starter's
 * foreground observer sends an entitlements request.
 */
package com.elnoro.phoenix.ema.view.signin

import android.app.Activity
import android.content.DialogInterface
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import com.elnoro.phoenix.ema.ResourceIds
import com.elnoro.phoenix.ema.binding.SignInBinding
import com.elnoro.phoenix.ema.session.SessionStarter
import com.elnoro.phoenix.ema.standin.StandInServer
import com.elnoro.phoenix.ema.util.crypto.CipherHelper
import com.miamiherald.droid.dolphinsfball.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Email sign-in from its screen: a wrong password shows the error of the code, the right one saves
 * the user (encrypted) and hands it back to the caller.
 */
@RunWith(RobolectricTestRunner::class)
class SignInActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = startStandIn()

    @After
    fun tearDown() = stopKoin()

    @Test
    fun wrongPasswordShowsItsErrorThenTheRightOneReturnsTheSavedUser() {
        StandInServer.entitle("robin@newsroom.example")
        // setup() takes the activity through to resumed, so the fragment's view exists when
        // fragmentBinding calls requireView on it.
        val activity = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        val binding = activity.fragmentBinding<SignInBinding>()

        activity.type(ResourceIds.signinEmailAddressField, "robin@newsroom.example")
        activity.type(ResourceIds.signinPasswordField, "robin-pass-0")
        binding.signInButton.performClick()
        // Sign-in answers on other threads. waitFor idles the main looper up to 500 times with 20
        // ms sleeps, about ten seconds, and fails with "timed out" if no dialog appears.
        val dialog = waitFor { ShadowDialog.getLatestDialog() as AlertDialog? }
        assertEquals(app.getString(R.string.authenticate_with_email_and_password_exception),
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The dialog is dismissed before the retry. The email typed earlier stays in its field, so
        // only the password is typed again.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        activity.type(ResourceIds.signinPasswordField, "robin-pass-1")
        binding.signInButton.performClick()
        // waitUntil turns false into null for waitFor, so it keeps looping until the sign-in ends
        // the activity.
        waitUntil { activity.isFinishing }
        val result = shadowOf(activity)
        assertEquals(Activity.RESULT_OK, result.resultCode)
        assertEquals("Robin Reader", result.resultIntent.getStringExtra("key_user_name"))
        assertEquals("Digital Access", result.resultIntent.getStringExtra("key_digital_access_name"))
        // Mode 0 is MODE_PRIVATE. The stored email must differ from the typed address yet decrypt
        // back to it with a CipherHelper on the same app, using the key store that startStandIn
        // installed.
        val prefs = app.getSharedPreferences("signin", 0)
        assertEquals("mpp", prefs.getString("provider", null))
        val storedEmail = prefs.getString("user_e", null)!!
        assertNotEquals("robin@newsroom.example", storedEmail)
        assertEquals("robin@newsroom.example", CipherHelper(app).decrypt(storedEmail).blockingFirst())
    }

    @Test
    fun theSavedUsersAccessIsRefreshedWhenTheAppComesToTheForeground() {
        StandInServer.entitle("robin@newsroom.example")
        val activity = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        activity.type(ResourceIds.signinEmailAddressField, "robin@newsroom.example")
        activity.type(ResourceIds.signinPasswordField, "robin-pass-1")
        activity.fragmentBinding<SignInBinding>().signInButton.performClick()
        waitUntil { activity.isFinishing }
        // The server is reset after the sign-in, so the entitlements request awaited at the end
        // can only come from the refresh below.
        StandInServer.reset()

        // As at the next start: the stored provider registers the observer, and the foreground refreshes the user's access
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        // The count before startObserving is the baseline. The observer may be added from another
        // thread, hence waiting for the count to rise.
        val observers = process.observerCount
        KoinContextHandler.get().get<SessionStarter>().startObserving()
        waitUntil { process.observerCount > observers }
        // ON_STOP then ON_START drops the registry to CREATED and raises it back to STARTED, so
        // observers receive a fresh ON_START even if the process was already started.
        process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        process.handleLifecycleEvent(Lifecycle.Event.ON_START)
        waitUntil { StandInServer.received().any { it.endsWith("/account/ref-1001/entitlements/") } }
    }
}

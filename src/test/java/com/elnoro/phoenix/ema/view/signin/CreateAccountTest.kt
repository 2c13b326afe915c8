/*
 * Drives CreateAccountActivity from setup to the settings screen, with billing and the server
 * prepared before each test. The test ticks the terms box and presses Continue. It answers the
 * started Google sign-in screen with a result carrying a built account. It then waits for the
 * thank-you dialog, checks the user the session service now holds, and confirms the dialog. Koin
 * is stopped after each test.
 */
package com.elnoro.phoenix.ema.view.signin

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.elnoro.phoenix.ema.binding.CreateAccountBinding
import com.elnoro.phoenix.ema.services.UserSessionService
import com.elnoro.phoenix.ema.standin.StandInServer
import com.elnoro.phoenix.ema.view.settings.SettingsActivity
import com.elnoro.phoenix.ema.view.signin.createaccount.CreateAccountActivity
import com.elnoro.phoenix.ema.view.signin.purchase.TestBilling
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import com.miamiherald.droid.dolphinsfball.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
 * Account creation after a purchase: with the agreement accepted, a Google registration links the
 * device's purchase to the new account, thanks the user and goes on to the settings.
 */
@RunWith(RobolectricTestRunner::class)
class CreateAccountTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        startStandIn()
        // The test's own purchase: Play billing answers with one owned subscription, whose token the server accepts
        TestBilling.install(app, listOf(TestBilling.purchase("play-token-1")))
        StandInServer.acceptPurchase("play-token-1")
    }

    @After
    fun tearDown() = stopKoin()

    @Test
    fun googleRegistrationLinksThePurchaseAndGoesOnToSettings() {
        val activity = Robolectric.buildActivity(CreateAccountActivity::class.java).setup().get()
        val binding = activity.fragmentBinding<CreateAccountBinding>()
        // Waiting for the description formatted with "newsroom" makes sure the screen has loaded
        // before Continue's state is checked. Continue stays disabled until the terms box is
        // ticked.
        waitUntil { binding.messageTextView.text == app.getString(R.string.create_account_description, "newsroom") }
        assertFalse(binding.continueButton.isEnabled)

        binding.termsCheckBox.performClick()
        binding.continueButton.performClick()
        // Continue starts the Google sign-in screen for a result. The test never builds that
        // screen and answers the request itself below.
        val google = waitFor { shadowOf(activity).nextStartedActivityForResult }
        // The account is built from JSON holding an id token and an identifier. It is returned
        // with RESULT_OK and a success status as the sign-in result.
        val account = GoogleSignInAccount.zaa("""{"tokenId":"google-id-token-5005","expirationTime":"4102444800","obfuscatedIdentifier":"5005","grantedScopes":[]}""")
        shadowOf(activity).receiveResult(google.intent, Activity.RESULT_OK,
            Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS))

        // takeIf keeps polling until a dialog is actually showing, not just created.
        val thanks = waitFor { (ShadowDialog.getLatestDialog() as AlertDialog?)?.takeIf { it.isShowing } }
        assertEquals(app.getString(R.string.create_account_thank_you_dialog_title), thanks.findViewById<TextView>(R.id.dialogTitle)!!.text.toString())
        // blockingFirst reads the current user, and orNull()!! fails the test if no user was
        // stored.
        val user = KoinContextHandler.get().get<UserSessionService>().observeUser().blockingFirst().orNull()!!
        // The linked purchase must show as the user's digital access name.
        assertEquals("Digital Access", user.digitalAccessName.orNull())

        thanks.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(SettingsActivity::class.java.name, waitFor { shadowOf(activity).nextStartedActivity }.component!!.className)
        waitUntil { activity.isFinishing }
    }
}

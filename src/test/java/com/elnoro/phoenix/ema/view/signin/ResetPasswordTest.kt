/*
 * Opens ResetPasswordActivity as the sign-in screen does: it clicks the single link span in the
 * forgot-password text and builds the activity from the Intent that click starts. The tests then
 * type addresses, submit, and check the form error, the dialog or the activity that opens next.
 * The lookup test goes on into AccountLookupActivity, built from the started Intent. Koin is
 * stopped after each test.
 */
package com.elnoro.phoenix.ema.view.signin

import android.content.DialogInterface
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.elnoro.phoenix.ema.binding.AccountLookupBinding
import com.elnoro.phoenix.ema.binding.FragmentResetPasswordBinding
import com.elnoro.phoenix.ema.binding.SignInBinding
import com.elnoro.phoenix.ema.view.signin.accountlookup.AccountLookupActivity
import com.elnoro.phoenix.ema.view.signin.reset.ResetPasswordActivity
import com.miamiherald.droid.dolphinsfball.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Password reset from the sign-in screen's link: an empty address shows the form error, a known one
 * the message-sent dialog and back to sign-in; an unknown one goes on to the account lookup, which
 * mails customer service at the config's address.
 */
@RunWith(RobolectricTestRunner::class)
class ResetPasswordTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = startStandIn()

    @After
    fun tearDown() = stopKoin()

    @Test
    fun emptyAddressShowsTheFormErrorAndAKnownOneSendsTheMessage() {
        val reset = openResetPassword()
        val binding = reset.fragmentBinding<FragmentResetPasswordBinding>()
        // Submitting with the field empty must set the input layout's error to the email message.
        binding.submitButton.performClick()
        waitUntil { binding.emailInputLayout.error == app.getString(R.string.sign_in_email_error) }

        binding.emailInputLayout.editText!!.setText("robin@newsroom.example")
        binding.submitButton.performClick()
        val dialog = waitFor { ShadowDialog.getLatestDialog() as AlertDialog? }
        // The error from the empty submit must be cleared once a valid address is sent.
        assertNull(binding.emailInputLayout.error)
        // The title is read from the dialog's alertTitle view.
        assertEquals(app.getString(R.string.reset_password_message_sent_title), dialog.findViewById<TextView>(R.id.alertTitle)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { reset.isFinishing }
    }

    @Test
    fun unknownAddressOpensTheAccountLookupWhichMailsCustomerService() {
        val reset = openResetPassword()
        val binding = reset.fragmentBinding<FragmentResetPasswordBinding>()
        binding.emailInputLayout.editText!!.setText("nobody@newsroom.example")
        binding.submitButton.performClick()
        // An unknown address starts the lookup activity instead of showing a dialog.
        val intent = waitFor { shadowOf(reset).nextStartedActivity }
        assertEquals(AccountLookupActivity::class.java.name, intent.component!!.className)

        val lookup = Robolectric.buildActivity(AccountLookupActivity::class.java, intent).setup().get()
        lookup.fragmentBinding<AccountLookupBinding>().continueButton.performClick()
        val mail = waitFor { shadowOf(lookup).nextStartedActivity }
        // SENDTO with a mailto URI addresses the message to mail apps only.
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:help@newsroom.example", mail.dataString)
        // The toolbar's home item closes the lookup screen.
        shadowOf(lookup).clickMenuItem(android.R.id.home)
        waitUntil { lookup.isFinishing }
    }

    /**
     * Builds a real SignInActivity and calls onClick on the link's clickable span directly.
     * single() fails if the text holds more or fewer than one span.
     */
    private fun openResetPassword(): ResetPasswordActivity {
        val signIn = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        val link = signIn.fragmentBinding<SignInBinding>().forgotPasswordText
        (link.text as Spanned).getSpans(0, link.text.length, ClickableSpan::class.java).single().onClick(link)
        val intent: Intent = waitFor { shadowOf(signIn).nextStartedActivity }
        return Robolectric.buildActivity(ResetPasswordActivity::class.java, intent).setup().get()
    }
}

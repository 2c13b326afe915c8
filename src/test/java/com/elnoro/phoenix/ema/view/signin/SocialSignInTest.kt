/*
 * Drives the three social sign-in chips of the sign-in screen. Each launched activity is caught
 * with nextStartedActivityForResult and answered with receiveResult, which matches the launch
 * intent to its request code. Twitter's answer comes from building TwitterSignInActivity with that
 * intent and following a link on its page. Google's is a success result carrying a
 * GoogleSignInAccount built from JSON, with no account entitled on the server. Facebook's is a
 * cancel with no data.
 */
package com.elnoro.phoenix.ema.view.signin

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.elnoro.phoenix.ema.ResourceIds
import com.elnoro.phoenix.ema.binding.SignInBinding
import com.elnoro.phoenix.ema.standin.StandInServer
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import com.miamiherald.droid.dolphinsfball.R
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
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
 * Social sign-in from the sign-in screen: Twitter through its OAuth steps and page, Google through
 * play-services-auth answered as the provider would, Facebook answered as cancelled.
 */
@RunWith(RobolectricTestRunner::class)
class SocialSignInTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = startStandIn()

    @After
    fun tearDown() = stopKoin()

    @Test
    fun twitterSignInGoesThroughItsPageAndReturnsTheUser() {
        StandInServer.entitle("robin@newsroom.example")
        val activity = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        activity.fragmentBinding<SignInBinding>().chipThree.performClick()

        val twitterPage = waitFor { shadowOf(activity).nextStartedActivityForResult }
        assertEquals(TwitterSignInActivity::class.java.name, twitterPage.intent.component!!.className)
        // The activity is built from the launch intent so it sees the extras the sign-in screen
        // sent.
        val twitter = Robolectric.buildActivity(TwitterSignInActivity::class.java, twitterPage.intent).setup().get()
        // The web view is taken as the first child of the content view, so this line breaks if the
        // activity's layout wraps it in another view.
        val webView = twitter.findViewById<View>(android.R.id.content).let { (it as android.view.ViewGroup).getChildAt(0) as WebView }
        // The page lists an identity to sign in with; following its link is what the user's tap does
        val page = OkHttpClient().newCall(Request.Builder().url(shadowOf(webView).lastLoadedUrl).build()).execute().body()!!.string()
        // Captures the href of the anchor whose text begins with the identity's handle; the !!
        // fails the test if the page lacks that anchor.
        val link = Regex("href=\"([^\"]+)\">@robin_reads").find(page)!!.groupValues[1]
        // Handing the link to the page's WebViewClient does what the navigation from a tap would
        // do. The client is then expected to set RESULT_OK, which the next line checks.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, link)
        assertEquals(Activity.RESULT_OK, shadowOf(twitter).resultCode)

        // Robolectric does not deliver results between separately built activities, so the Twitter
        // result is passed back by hand.
        shadowOf(activity).receiveResult(twitterPage.intent, Activity.RESULT_OK, shadowOf(twitter).resultIntent)
        waitUntil { activity.isFinishing }
        assertEquals("Robin Reader", shadowOf(activity).resultIntent.getStringExtra("key_user_name"))
    }

    @Test
    fun googleAccountOfNoUserShowsAccountNotFoundAndTryAgainClearsTheForm() {
        val activity = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        activity.type(ResourceIds.signinEmailAddressField, "robin@newsroom.example")
        activity.fragmentBinding<SignInBinding>().chipTwo.performClick()

        val google = waitFor { shadowOf(activity).nextStartedActivityForResult }
        // zaa builds the account from JSON with an ID token, an identifier and no granted scopes.
        val account = GoogleSignInAccount.zaa("""{"tokenId":"google-id-token-9999","expirationTime":"4102444800","obfuscatedIdentifier":"9999","grantedScopes":[]}""")
        // These are the extra keys under which play-services-auth reads the account and the status
        // from a sign-in result.
        shadowOf(activity).receiveResult(google.intent, Activity.RESULT_OK,
            Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS))
        val dialog = waitFor { ShadowDialog.getLatestDialog() as AlertDialog? }
        assertEquals(app.getString(R.string.sign_in_account_not_found_message), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Try again must empty the email field that was typed at the start.
        waitUntil { activity.findViewById<TextView>(ResourceIds.signinEmailAddressField).text.isEmpty() }
    }

    @Test
    fun cancelledFacebookSignInHidesTheLoadingIndicator() {
        val activity = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        activity.fragmentBinding<SignInBinding>().chipOne.performClick()
        val facebook = waitFor { shadowOf(activity).nextStartedActivityForResult }
        val loading = activity.findViewById<View>(ResourceIds.loading_indicator)
        // The loading indicator already shows once the Facebook activity is started, before any
        // answer arrives.
        assertEquals(View.VISIBLE, loading.visibility)

        shadowOf(activity).receiveResult(facebook.intent, Activity.RESULT_CANCELED, null)
        waitUntil { loading.visibility == View.GONE }
    }
}

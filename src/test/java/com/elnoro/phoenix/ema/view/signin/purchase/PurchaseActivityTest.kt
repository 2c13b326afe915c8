/*
 * Opens PurchaseActivity under Robolectric against StandInServer, mostly with TestBilling
 * installed into Koin in place of the app's billing. Tests drive it by clicking list rows, calling
 * its view model or pushing purchases through TestBilling.complete. setUp starts and resets the
 * server and caches the config sections before any test opens the screen. Outcomes are read from
 * shared state as well as views: paid asks UserSessionService about the user's subscription,
 * linkRequested scans the server's received requests, and awaitMain and settle give background
 * work time to answer.
 */
package com.elnoro.phoenix.ema.view.signin.purchase

import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.elnoro.phoenix.ema.binding.AbstractPurchaseBinding
import com.elnoro.phoenix.ema.services.ConfigService
import com.elnoro.phoenix.ema.services.MppService2
import com.elnoro.phoenix.ema.services.StatusService
import com.elnoro.phoenix.ema.services.UserSessionService
import com.elnoro.phoenix.ema.standin.StandInServer
import com.elnoro.phoenix.ema.util.billing.SecurityHelper
import com.elnoro.phoenix.ema.view.signin.purchase.TestBilling.Companion.awaitMain
import com.elnoro.phoenix.ema.viewmodel.signin.purchase.PurchaseViewModel
import com.jalvivo.rxbilling.exception.BillingException
import com.miamiherald.droid.dolphinsfball.R
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import java.security.KeyPairGenerator
import java.security.Signature
import java.util.Base64

/**
 * The purchase screen against the stand-in server: the configured products with their billing
 * details, a purchase billing does not make, one that meets the signature check, the account link
 * behind that check, and the offline banner.
 */
@RunWith(RobolectricTestRunner::class)
class PurchaseActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        StandInServer.start()
        StandInServer.reset()
        // The server config, fetched and kept as the launch does
        KoinContextHandler.get().get<ConfigService>().findSections(false).subscribeOn(Schedulers.io()).blockingFirst()
    }

    @After
    fun tearDown() = stopKoin()

    private fun open(): FragmentActivity = Robolectric
        .buildActivity(PurchaseActivity::class.java, PurchaseActivity.newIntent(app, directConversion = 0)).setup().get()

    /**
     * Robolectric lays nothing out by itself. Measuring and laying the list out at 1080 by 1920
     * makes the RecyclerView create its row views, so childCount and getChildAt see them.
     */
    private fun products(activity: FragmentActivity) = activity.findViewById<RecyclerView>(R.id.productList).apply {
        measure(0, 0)
        layout(0, 0, 1080, 1920)
    }

    /**
     * Logs in on an IO thread and blocks for the first answer, so the session exists before the
     * screen opens.
     */
    private fun signIn() = KoinContextHandler.get().get<MppService2>()
        .login("robin@newsroom.example", "robin-pass-1").subscribeOn(Schedulers.io()).blockingFirst()

    /**
     * This is true only when the first user emitted has an active subscription.
     */
    private fun paid() = KoinContextHandler.get().get<UserSessionService>().observeUser().blockingFirst()
        .exists { it.hasActiveSubscription() }

    /**
     * Any received request that starts with POST and mentions native-billing counts as the account
     * link.
     */
    private fun linkRequested() = StandInServer.received().any { it.startsWith("POST") && "native-billing" in it }

    /**
     * 25 rounds of 20 ms give background work about half a second before the negative checks that
     * follow.
     */
    private fun settle() = repeat(25) { awaitMain { true }; Thread.sleep(20) }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog?

    @Test
    fun listsTheConfiguredProductsWithTheirBillingDetails() {
        TestBilling.install(app)
        val activity = open()

        // There are two rows because TestBilling answers both the monthly and the yearly details,
        // filtered to the SKUs the app asks for.
        awaitMain { products(activity).childCount == 2 }
        val texts = listOf(R.id.subscriptionTextView, R.id.description, R.id.subscriptionButton)
            .map { products(activity).getChildAt(0).findViewById<TextView>(it).text.toString() }
        // Row 0 is the monthly SKU: its introductoryPrice of $0.99 gives the description and its
        // price of $9.99 gives the button text.
        assertEquals(listOf("Digital monthly", "First month \$0.99", "\$9.99 a month"), texts)
        val binding = DataBindingUtil.getBinding<AbstractPurchaseBinding>(activity.supportFragmentManager.fragments[0].requireView())!!
        assertEquals(app.getString(R.string.purchase_description, "https://www.newsroom.example/subscribe"), binding.captionView.text.toString())
    }

    @Test
    fun withoutPlayStoreNoProductsAreListedAndAGoogleAccountIsAskedFor() {
        // This test does not install TestBilling, so Koin keeps the app's own RxBilling.
        val activity = open()

        awaitMain { dialog()?.isShowing == true }
        assertEquals(app.getString(R.string.purchase_sign_in_dialog_title), dialog()!!.findViewById<TextView>(R.id.dialogTitle)!!.text)
        assertEquals(0, products(activity).childCount)
    }

    @Test
    fun aPurchaseBillingDoesNotMakeLeavesTheUserUnpaid() {
        val billing = TestBilling.install(app)
        signIn()
        val activity = open()
        awaitMain { products(activity).childCount == 2 }

        products(activity).getChildAt(0).findViewById<View>(R.id.subscriptionButton).performClick()

        awaitMain { billing.refused.isNotEmpty() }
        // single() also requires that exactly one purchase flow was started and refused.
        assertTrue(billing.refused.single() is BillingException.BillingUnavailableException)
        settle()
        assertFalse(linkRequested() || paid())
        assertFalse(KoinContextHandler.get().get<StatusService>().checkStatus(app).blockingFirst())
    }

    @Test
    fun aPurchaseMadeByTheTestFailsTheSignatureCheckForItsKeyIsAPlaceholder() {
        val billing = TestBilling.install(app)
        signIn()
        // The server would accept this token, so the signature check is the only step left that
        // can refuse the purchase.
        StandInServer.acceptPurchase("play-token-1")
        val activity = open()
        awaitMain { products(activity).childCount == 2 }
        // A fresh 2048-bit RSA pair signs the purchase JSON with SHA1withRSA, and the signature is
        // Base64-encoded.
        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        val purchase = TestBilling.purchase("play-token-1")
        val signature = Signature.getInstance("SHA1withRSA").run {
            initSign(keys.private); update(purchase.originalJson.toByteArray()); Base64.getEncoder().encodeToString(sign())
        }
        // purchase() builds the same JSON for the same token, so the signature still matches once
        // it is attached.
        val signed = TestBilling.purchase("play-token-1", signature)

        // Pushes a PurchasesUpdate with response code 0 and this purchase to whatever observes
        // updates.
        billing.complete(signed)

        settle()
        assertFalse(linkRequested() || paid() || activity.isFinishing)
        // The signature fails under the key string given first and verifies under the generated
        // public key. So the refusal above lies with the key, not with the signature.
        assertTrue(SecurityHelper().verify("xxxxxxxxxxxxxxxxx", signed.originalJson, signature).isFailure())
        assertTrue(SecurityHelper().verify(Base64.getEncoder().encodeToString(keys.public.encoded), signed.originalJson, signature)
            .exists { it })
    }

    @Test
    fun theLinkBehindTheCheckFailsWithARetryThatReachesTheAccountOnceThePurchaseIsAccepted() {
        TestBilling.install(app, owned = listOf(TestBilling.purchase("play-token-1")))
        signIn()
        val activity = open()
        awaitMain { products(activity).childCount == 2 }

        // Drives the view model straight to request code 2, with the owned purchase already in
        // place.
        activity.getViewModel<PurchaseViewModel>().handleRequestCode(activity, 2)

        awaitMain { dialog()?.isShowing == true }
        assertEquals(app.getString(R.string.failed_sync), dialog()!!.findViewById<TextView>(R.id.dialogTitle)!!.text)
        // The link was sent, but the server has not accepted the token yet, so the user stays
        // unpaid.
        assertTrue(linkRequested() && !paid())

        StandInServer.acceptPurchase("play-token-1")
        // The token is accepted on the server first, so the retry behind the positive button can
        // link the purchase and finish the screen.
        dialog()!!.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        awaitMain { activity.isFinishing }
        assertTrue(paid())
    }

    @Test
    fun theOfflineBannerShowsWithoutInternetAndCloses() {
        TestBilling.install(app)
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Set before the screen opens, so it starts offline: the active network is a disconnected
        // Wi-Fi network with subtype 0, marked available.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED))
        val activity = open()
        val banner = activity.findViewById<View>(R.id.noConnectionItem)

        awaitMain { banner.visibility == View.VISIBLE }
        assertEquals(app.getString(R.string.no_connection_detected), activity.findViewById<TextView>(R.id.noConnectionTextView).text)
        activity.findViewById<View>(R.id.noConnectionCloseButton).performClick()
        // settle gives any later work on the banner time to run before the final visibility check.
        settle()
        assertEquals(View.GONE, banner.visibility)
    }
}

/*
 * Reaches OnboardingActivity the way the app does: LaunchActivity runs against StandInServer until
 * it starts an Intent, and that Intent builds the onboarding screen. The tests then drive its data
 * binding directly and read the activities it starts from the application's shadow, emptying that
 * queue on each read. For the core-market case, Koin's view models are replaced with ones given an
 * Application that reports another package name, so the market check sees that package. Sections
 * are cleared before each test and Koin is stopped after it.
 */
package com.elnoro.phoenix.ema.view.onboarding

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.binding.OnboardingBinding
import com.elnoro.phoenix.ema.standin.StandInServer
import com.elnoro.phoenix.ema.view.launch.LaunchActivity
import com.elnoro.phoenix.ema.viewmodel.launch.LaunchViewModel
import com.elnoro.phoenix.ema.viewmodel.onboarding.OnboardingViewModel
import com.onetrust.otpublisherssdk.OTPublishersSDKActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/**
 * The onboarding screen as the launch screen opens it: Continue goes home; on a market that shows the
 * cookie banner the consent screen opens first, and once its result is back Sign in opens the sign-in screen.
 */
@RunWith(RobolectricTestRunner::class)
class OnboardingActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        StandInServer.start()
        // Clears sections left in this process by earlier tests.
        PhoenixApplication.sections = emptyMap()
    }

    @After
    fun tearDown() = stopKoin()

    /**
     * Makes up to 100 rounds, each moving the main looper on 100 ms and sleeping 100 ms, about 20
     * s in all. It returns the first non-null result or fails.
     */
    private fun <T> await(what: () -> T?): T {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
            what()?.let { return it }
            Thread.sleep(100)
        }
        throw AssertionError("nothing came")
    }

    // From the launcher to the onboarding screen that the launch screen starts.
    private fun onboarding(): Activity {
        Robolectric.buildActivity(LaunchActivity::class.java).setup()
        val intent = await { shadowOf(app).nextStartedActivity }
        assertEquals(OnboardingActivity::class.java.name, intent.component!!.className)
        // The onboarding activity is built from the exact Intent, so its extras match what the
        // launch screen sent.
        return Robolectric.buildActivity(OnboardingActivity::class.java, intent).setup().get()
    }

    /**
     * Reads the binding attached to the first child of the content view. !! fails the test if that
     * layout was not bound.
     */
    private fun Activity.binding() =
        DataBindingUtil.getBinding<OnboardingBinding>(findViewById<ViewGroup>(android.R.id.content).getChildAt(0))!!

    /**
     * Pulls every started activity in order until the queue is empty, so each call returns only
     * those started since the last call.
     */
    private fun started() = generateSequence { shadowOf(app).nextStartedActivity }.map { it.component!!.className }.toList()

    @Test
    fun afterAnUpdateOnboardingOpensAndContinueGoesHome() {
        // an updated install (not a fresh one): the launch shows the market prompt
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).lastUpdateTime = 1L
        val onboarding = onboarding()
        val welcome = onboarding.binding().welcomeView as ViewGroup
        assertEquals(View.VISIBLE, welcome.visibility)
        // The welcome view's first child is clicked, as the Continue action.
        welcome.getChildAt(0).performClick()
        assertEquals(listOf("com.elnoro.phoenix.ema.view.HomeActivity"), started())
        assertTrue(onboarding.isFinishing)
    }

    @Test
    fun onACoreMarketTheConsentScreenComesFirstThenSignInOpensTheSignInScreen() {
        // the app as a market on the CORE list: the first run shows onboarding, with the cookie banner
        val core = object : Application() {
            // attachBaseContext gives this Application the real app's resources and services,
            // while getPackageName is overridden.
            init { attachBaseContext(app) }
            override fun getPackageName() = "com.elnoro.dev.android"
        }
        // The package is registered with the package manager so that lookups of that name succeed.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = core.packageName })
        // override = true replaces the existing definitions, so the launch and onboarding view
        // models get core as their Application.
        loadKoinModules(module(override = true) {
            viewModel { LaunchViewModel(get(), get(), get(), get(), core) }
            viewModel { OnboardingViewModel(get(), get(), get(), core) }
        })
        val onboarding = onboarding()
        // The consent screen is started for a result. It is polled for because the launch and
        // onboarding flows run in the background.
        val consent = await { shadowOf(onboarding).nextStartedActivityForResult }
        assertEquals(OTPublishersSDKActivity::class.java.name, consent.intent.component!!.className)
        assertEquals(OnboardingActivity.COOKIE_BANNER_REQUEST_CODE, consent.requestCode)

        val panel = onboarding.binding().includedLayout
        assertEquals(View.VISIBLE, panel.root.visibility)
        assertTrue(panel.descriptionTextView.text.contains("newsroom"))
        // while the consent screen is open the buttons are ignored
        started()
        panel.actionButton.performClick()
        assertEquals(emptyList<String>(), started())

        // The consent screen is built from the same Intent. Backing out of it sets the result code
        // that is handed back to onboarding.
        val consentScreen = Robolectric.buildActivity(OTPublishersSDKActivity::class.java, consent.intent).setup().get()
        consentScreen.onBackPressed()
        // receiveResult delivers that code, with no data, to onboarding, as if the consent screen
        // had returned.
        shadowOf(onboarding).receiveResult(consent.intent, shadowOf(consentScreen).resultCode, null)
        panel.actionButton.performClick()
        assertTrue(started().contains("com.elnoro.phoenix.ema.view.signin.SignInActivity"))
        assertTrue(onboarding.isFinishing)
    }
}

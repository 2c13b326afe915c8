package com.elnoro.phoenix.ema.view.launch

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.domain.DataSource
import com.elnoro.phoenix.ema.standin.StandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.TimeUnit

/**
 * The launch screen: connectivity, the server config, then the next screen; the error dialog when the
 * server can't be reached; the cached config when offline.
 */
@RunWith(RobolectricTestRunner::class)
class LaunchActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val home = "com.elnoro.phoenix.ema.view.HomeActivity"

    @Before
    fun setUp() {
        StandInServer.start()
        // a new process holds no sections yet
        PhoenixApplication.sections = emptyMap()
    }

    @After
    fun tearDown() {
        StandInServer.start()
        // Lets the next test's application start Koin again.
        stopKoin()
    }

    private fun launch() = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()

    // Runs the main thread while the app's background work goes on, until something is started (or shown).
    private fun <T> await(what: () -> T?): T {
        // At most 100 rounds, about 10 s of main-looper time and 10 s of real time, before the
        // test fails.
        repeat(100) {
            // Advances the paused main looper by 100 ms and runs whatever the background work has
            // posted by then.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
            what()?.let { return it }
            // Real time for the background threads, which the looper clock doesn't move.
            Thread.sleep(100)
        }
        throw AssertionError("nothing came")
    }

    private fun nextStarted(): Intent = await { shadowOf(app).nextStartedActivity }

    @Test
    fun firstRunGoesToTheNextScreen() {
        val launch = launch()
        val next = nextStarted()
        // a fresh install of this (NICHE) market shows no market prompt: home
        assertEquals(home, next.component!!.className)
        assertTrue(next.getBooleanExtra("Launch", false))
        assertTrue(launch.isFinishing)
        assertTrue(PhoenixApplication.sections.values.all { it.dataSource == DataSource.NETWORK })
    }

    @Test
    fun serverDownShowsTheErrorDialogAndRetryGoesOnOnceItIsUp() {
        StandInServer.down()
        launch()
        // The dialog shows only once the failed fetch reaches the main thread, so it is awaited
        // rather than read at once.
        val dialog = await { ShadowDialog.getLatestDialog() as AlertDialog? }
        assertTrue(dialog.isShowing)
        // The server is up before the click, so the retry gets through.
        StandInServer.start()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(home, nextStarted().component!!.className)
    }

    @Test
    fun offlineTheCachedConfigIsUsed() {
        launch()
        // The first launch fetches the config and caches it for the offline launch below.
        nextStarted()
        StandInServer.down()
        launch()
        assertEquals(home, nextStarted().component!!.className)
        assertTrue(PhoenixApplication.sections.values.all { it.dataSource == DataSource.LOCAL })
    }
}

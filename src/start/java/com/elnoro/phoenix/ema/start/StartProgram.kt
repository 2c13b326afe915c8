package com.elnoro.phoenix.ema.start

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elnoro.phoenix.ema.standin.AndroidKeyStoreStandIn
import com.elnoro.phoenix.ema.standin.StandInServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Starts the program as its host does: Robolectric creates the manifest's application and launches the
 * manifest's launcher activity, then follows every activity the app starts (a result goes back to the
 * activity that asked for it) until the screen settles, prints that screen (and a dialog over it) and writes
 * target/start-screen.png, with the stand-in server (stubs/server) answering the app's hosts.
 * Run: mvn -q test -Dtest=StartProgram
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartProgram {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Controllers in start order; the last one is taken as the screen on top.
     */
    private val open = mutableListOf<ActivityController<Activity>>()
    // an activity started for a result -> the activity that asked and the intent it asked with
    private val waiting = mutableMapOf<Activity, Pair<Activity, Intent>>()

    @Test
    fun start() {
        // Started before the launcher activity so its first requests are answered.
        StandInServer.start()
        // and a key store, where the signed-in user is kept encrypted
        AndroidKeyStoreStandIn.install()
        start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        // settled: for ten seconds no activity started or finished and no request reached the stand-in
        // (two minutes at most)
        var quiet = 0
        var requests = 0
        var rounds = 0
        // Each round is 100 ms of looper time plus a 100 ms sleep: 50 quiet rounds make the ten
        // seconds, and 600 rounds make the two minutes.
        while (quiet < 50 && rounds++ < 600) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS)
            // The real sleep lets background threads progress; idleFor only advances the main
            // looper's clock.
            Thread.sleep(100)
            quiet++
            if (StandInServer.received().size != requests) requests = StandInServer.received().size.also { quiet = 0 }
            // With no open activity left the app has closed, and the loop stops.
            val top = open.lastOrNull()?.get() ?: break
            shadowOf(top).nextStartedActivityForResult?.let { next ->
                val asker = open.lastOrNull { !it.get().isFinishing }?.get() ?: top
                val started = start(next.intent)
                // A negative request code is a plain startActivity, so no result is routed back.
                if (next.requestCode >= 0) waiting[started] = asker to next.intent
                quiet = 0
            }
            // The result is handed over before the finished activity is destroyed, while its
            // result code and intent can still be read.
            open.filter { it.get().isFinishing }.forEach { done ->
                waiting.remove(done.get())?.let { (asker, intent) ->
                    shadowOf(asker).receiveResult(intent, shadowOf(done.get()).resultCode, shadowOf(done.get()).resultIntent)
                }
                // Pause, stop and destroy run its teardown callbacks as the system would.
                done.pause().stop().destroy()
                open -= done
                quiet = 0
            }
        }
        val screen = open.lastOrNull()?.get() ?: return println("the app closed")
        val root = screen.window.decorView
        println("screen: ${screen.javaClass.name}")
        texts(root).forEach { println("  text: $it") }
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { dialog ->
            texts(dialog.window!!.decorView).forEach { println("  dialog text: $it") }
        }
        // coerceAtLeast(1) because createBitmap rejects a zero width or height, which a view that
        // was never laid out has.
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory.
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/start-screen.png")
    }

    // Builds the activity the intent names and takes it to resumed.
    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
            .also { open += it; println("started ${intent.component!!.className}") }.get()

    /**
     * Collects non-blank text depth first; a hidden view drops its whole subtree, and any TextView
     * subclass (buttons, edit fields) counts.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

/*
 * Exercises two view helpers under Robolectric: walking the non-null values of a SparseArray, and
 * the left and right slide animations with their end callbacks.
 */
package com.elnoro.phoenix.ema.util.common

import android.app.Activity
import android.app.Application
import android.util.SparseArray
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * The view helpers that the story pager and the slide animations rest on.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HelperExtTest {

    @Test
    fun theStoryPagersRegistryGivesEachFragmentWhateverItsPosition() {
        // The pager keeps the pages beside the one shown, keyed by their positions in the list.
        val registered = SparseArray<String>().apply { put(4, "fifth"); put(5, "sixth"); put(6, "seventh") }
        val seen = mutableListOf<String>()
        // The keys start at 4, not 0, so the expected list holds only if the walk follows the
        // stored entries rather than keys 0 to size-1. The values come back in key order.
        registered.forEachNonNull { seen += it }
        assertEquals(listOf("fifth", "sixth", "seventh"), seen)
    }

    @Test
    fun eachSlideCallsBackWhenItEnds() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = View(activity).also { activity.setContentView(it) }
        val ended = mutableListOf<String>()
        view.slideToRight(100) { ended += "right" }
        // Idling the main looper for 200 ms, twice the 100 ms duration, lets the slide finish so
        // its callback runs before the next slide starts.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        view.slideToLeft(100) { ended += "left" }
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS)
        assertEquals(listOf("right", "left"), ended)
    }
}

/*
 * Builds VideoPlayerActivity from a story and an ads config fetched through the app's Koin
 * services, then follows the Brightcove view's events to check the ads request and playback.
 * awaitFirst and waitFor both alternate main-looper idling with short sleeps, because services and
 * player answer on other threads while Robolectric queues main-thread work. Listeners are attached
 * after create() and before start(). The test therefore expects the ads request first in the event
 * list and progress events after it. The second test only checks that an Intent with empty ids
 * finishes the activity during setup.
 */
package com.elnoro.phoenix.ema.video

import android.os.Looper
import android.view.View
import com.brightcove.player.event.Event
import com.brightcove.player.event.EventType
import com.brightcove.player.view.BrightcoveExoPlayerVideoView
import com.elnoro.phoenix.ema.services.ConfigService
import com.elnoro.phoenix.ema.services.NewsService
import com.elnoro.phoenix.ema.standin.StandInServer
import com.elnoro.phoenix.ema.view.sections.video.activity.VideoPlayerActivity
import com.google.ads.interactivemedia.v3.api.AdsRequest
import com.miamiherald.droid.dolphinsfball.R
import io.reactivex.Flowable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The player, opened with the Intent the story screen builds for a video item of a section: the
 * video is looked up in the catalog, the pre-roll ads request is built, the video plays, pauses
 * and closes; with no source the player closes at once.
 */
@RunWith(RobolectricTestRunner::class)
class VideoPlayerTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = StandInServer.start()

    @After
    fun tearDown() = stopKoin()

    /**
     * Subscribes a test subscriber and polls for a value or an error for about 20 s (2001 rounds
     * of 10 ms). assertNoErrors fails on an error, and first() throws if time ran out with no
     * value.
     */
    private fun <T> Flowable<T>.awaitFirst(): T {
        val observer = test()
        for (i in 0..2000) {
            if (observer.valueCount() > 0 || observer.errorCount() > 0) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        observer.assertNoErrors()
        return observer.values().first()
    }

    private fun waitFor(condition: () -> Boolean) {
        for (i in 0..2000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun videoOfASectionPlaysAfterItsPrerollRequestThenPausesAndCloses() {
        val koin = KoinContextHandler.get()
        // story 401, the video the section "video" lists
        val video = koin.get<NewsService>().fetchNews("401", "Video").awaitFirst()
        // The ads config is passed into the Intent as the player's second argument.
        val ads = koin.get<ConfigService>().getAds().awaitFirst()
        // as StoryDetailFragment.openVideoPlayer builds it from the story's OpenBrightCove
        val intent = VideoPlayerActivity.createIntent(app, ads, video.photographer ?: "", video.sources?.firstOrNull()?.uri,
            video.brightcoveId, "", "", "Video", video.publication ?: "", video.id ?: "")
        // create() alone inflates the layout, so listeners can be attached before start and resume
        // begin playback.
        val controller = Robolectric.buildActivity(VideoPlayerActivity::class.java, intent).create()
        val player = controller.get().findViewById<BrightcoveExoPlayerVideoView>(R.id.brightcoveVideoView)
        val events = mutableListOf<Event>()
        // Only ads-request and progress events are kept, so indexes into events count just these
        // two kinds.
        listOf(EventType.ADS_REQUEST_FOR_VIDEO, EventType.PROGRESS).forEach { player.eventEmitter.on(it) { event -> events += event } }
        controller.start().postCreate(null).resume().visible()

        // The progress bar going away marks the player as loaded. By then the catalog request for
        // video 6001 must be in the server's log.
        waitFor { controller.get().findViewById<View>(R.id.brightcoveVideoProgressBar).visibility == View.GONE }
        assertTrue(StandInServer.received().any {
            it.startsWith("GET https://edge.api.brightcove.com/playback/v1/accounts/YOUR_BRIGHTCOVE_ACCOUNT_ID_34/videos/6001")
        })
        // One more idle delivers any events still queued before they are read.
        shadowOf(Looper.getMainLooper()).idle()
        @Suppress("UNCHECKED_CAST")
        val request = (events.first().properties["adsRequests"] as List<AdsRequest>).single()
        assertTrue(request.adTagUrl, request.adTagUrl.contains("output=vast&iu=/1000/newsroom/phone&"))
        // The map must equal exactly these three pairs: "story" for pl, and "Video", the section
        // name given to createIntent, for both sect and channel.
        assertEquals(mapOf("pl" to "story", "sect" to "Video", "channel" to "Video"), request.extraParameters)
        // the video starts after its ads request, with the length the catalog gave
        assertEquals(0 to 95000, events.drop(1).single().let { it.properties["playheadPosition"] to it.properties["duration"] })

        // Moving the main looper's clock on by 30 s advances the playhead, so the last progress
        // event after pausing reads 30000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        controller.pause()
        assertEquals(30000, events.last().properties["playheadPosition"])
        // Pausing alone leaves the activity open; only back finishes it.
        assertFalse(controller.get().isFinishing)
        controller.get().onBackPressed()
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun videoWithNoSourceClosesThePlayer() {
        // an OpenBrightCove whose sources call found no video carries an empty id and uri
        val intent = VideoPlayerActivity.createIntent(app, null, "", "", "", "", "", "Video", "", "401")
        // setup() runs the whole create-to-resume sequence, so isFinishing can be checked right
        // after it.
        val controller = Robolectric.buildActivity(VideoPlayerActivity::class.java, intent).setup()
        assertTrue(controller.get().isFinishing)
    }
}

/*
 * Calls PhoenixFirebaseMessagingService's handlers directly with messages and tokens, then checks
 * what the NotificationManager shadow holds and what requests StandInServer recorded. Each call
 * runs on a new thread that is joined before the test goes on. waitFor then idles the main looper
 * until a condition holds, because posting and reporting finish on other threads. Before each test
 * the server is started and reset and ANDROID_ID is set; after each test Koin is stopped.
 */
package com.elnoro.phoenix.ema.services.notifications

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import com.elnoro.phoenix.ema.standin.StandInServer
import com.elnoro.phoenix.ema.util.common.getPushIdentifiers
import com.elnoro.phoenix.ema.util.neolane.NeolaneUtils
import com.google.firebase.messaging.RemoteMessage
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

/**
 * Pushes as the messaging service gets them: a data message posts its notification, whose tap
 * opens the app on the story with the campaign ids (receipt and opening reported to Adobe
 * Campaign); none is posted while notifications are off; a new token is registered.
 */
@RunWith(RobolectricTestRunner::class)
class PushNotificationsTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Shadow of the notification manager. The tests read posted notifications from it and use it
     * to switch notifications off.
     */
    private val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
    /**
     * setupService creates the service and runs its onCreate, so the tests call handlers on a live
     * instance.
     */
    private val service = Robolectric.setupService(PhoenixFirebaseMessagingService::class.java)
    /**
     * A data-only message with a title, a body, the story URL and the two campaign ids. The tap
     * Intent and the tracking requests must carry these same values.
     */
    private val message = RemoteMessage.Builder("sender@fcm.googleapis.com").setData(mapOf(
        "title" to "Harbor cleanup day", "body" to "Volunteers cleared two tons of debris.",
        "storyUrl" to "https://www.newsroom.example/video/article401.html", "_mId" to "42", "_dId" to "d-42")).build()

    @Before
    fun setUp() {
        StandInServer.start()
        StandInServer.reset()
        // This device id is sent as userKey in the token registration, as the last test expects.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
    }

    @After
    fun tearDown() = stopKoin()

    /**
     * Makes up to 2001 rounds of idling the main looper and sleeping 10 ms, about 20 s, before
     * failing. The failure message lists what the server received, to show what arrived instead.
     */
    private fun waitFor(condition: () -> Boolean) {
        for (i in 0..2000) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out; the stand-in server got ${StandInServer.received()}")
    }

    // as Firebase delivers them: on a worker thread
    private fun deliver(call: PhoenixFirebaseMessagingService.() -> Unit) = Thread { service.call() }.run { start(); join() }

    /**
     * True once the server's record contains this exact request text: method, URL and body.
     */
    private fun campaignRequest(request: String) = StandInServer.received().contains(request)

    @Test
    fun dataMessagePostsANotificationWhoseTapOpensItsStory() {
        deliver { onMessageReceived(message) }

        waitFor { notifications.allNotifications.isNotEmpty() }
        val notification = notifications.allNotifications.single()
        assertEquals("1", notification.channelId)
        assertEquals("Harbor cleanup day", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Volunteers cleared two tons of debris.", notification.extras.getString(Notification.EXTRA_TEXT))
        // savedIntent is the Intent wrapped in the notification's PendingIntent, so its target and
        // extras are what a tap would start.
        val tap = shadowOf(notification.contentIntent).savedIntent
        // no sections are kept yet: the launcher opens the app
        assertEquals("com.elnoro.phoenix.ema.view.launch.LaunchActivity", tap.component!!.className)
        // The whole flags value is compared, so NEW_TASK must be the only flag set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, tap.flags)
        // Comparing a single list reports all four extras together when any of them differs.
        assertEquals(listOf(true, "https://www.newsroom.example/video/article401.html", "42", "d-42"),
            listOf(tap.getBooleanExtra("OPEN_FROM_NOTIFICATION", false), tap.getStringExtra("key_story_url"),
                tap.getStringExtra("key_adobe_mId"), tap.getStringExtra("key_adobe_dId")))
        // The receive report is sent in the background, so it is polled for rather than asserted
        // at once.
        waitFor { campaignRequest("POST https://tracking.newsroom.example/tracking messageId=42&deliveryKey=d-42&event=receive") }

        // the launch path reports the opening with the ids the tap carries
        getPushIdentifiers(tap).map { NeolaneUtils.notifyAdobeCampaignOpening(it) }
        waitFor { campaignRequest("POST https://tracking.newsroom.example/tracking messageId=42&deliveryKey=d-42&event=opening") }
    }

    @Test
    fun imageMessagePostsTheFetchedPicture() {
        deliver { onMessageReceived(RemoteMessage.Builder("sender@fcm.googleapis.com").setData(mapOf(
            "title" to "Autumn fair", "body" to "In pictures", "image" to "https://media.newsroom.example/images/blue.png")).build()) }

        waitFor { notifications.allNotifications.isNotEmpty() }
        // Only the presence of the picture key is checked, not the bitmap itself.
        assertTrue(notifications.allNotifications.single().extras.containsKey(Notification.EXTRA_PICTURE))
        // The image must have been fetched from its URL through the server.
        assertTrue(StandInServer.received().contains("GET https://media.newsroom.example/images/blue.png"))
    }

    @Test
    fun noNotificationWhileNotificationsAreOff() {
        notifications.setNotificationsEnabled(false)
        deliver { onMessageReceived(message) }

        // A single idle runs whatever the delivery posted to the main thread before the test
        // checks that nothing was posted.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun newTokenIsRegisteredWithAdobeCampaign() {
        deliver { onNewToken("fcm-token-1") }

        // The body carries the new token, the ANDROID_ID set in setUp as userKey, and the
        // integration key.
        waitFor { campaignRequest("POST https://campaign.newsroom.example/registration token=fcm-token-1&userKey=device-1&integrationKey=STANDIN-CAMPAIGN-KEY") }
    }
}

/*
 * A plain host activity plays the story screen: openGallery fetches the story and its gallery
 * through the NewsService from Koin, has AndroidCommons.openPhotoViewer start the viewer from the
 * host, then builds PhotoViewerActivity from the intent the host recorded. Pages are found by the
 * tags the pager's fragment adapter gives them. The main looper runs only when a test idles it, so
 * each step that posts work is followed by an idle before its result is read.
 */
package com.elnoro.phoenix.ema.gallery

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.elnoro.phoenix.ema.services.NewsService
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.standin.StandInServer
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.view.PhotoViewerActivity
import com.github.piasy.biv.view.BigImageView
import com.miamiherald.droid.dolphinsfball.R
import io.reactivex.Flowable
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.KoinContextHandler
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.fakes.RoboMenuItem

/**
 * The photo viewer, opened from a gallery story the way the story screen opens it: the gallery
 * comes from the stand-in server, each photo draws and shows its caption and byline, swipes, shares after the
 * chosen app is confirmed, and closes; a gallery with no photos shows no page.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoViewerTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets its own host.
     */
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Started before each test so the fetches in openGallery find the server answering.
     */
    @Before
    fun setUp() = StandInServer.start()

    /**
     * Stopped after each test so the next test's application can start Koin afresh.
     */
    @After
    fun tearDown() = stopKoin()

    /**
     * Polls up to 2001 times at 10 ms, about 20 seconds, stopping at the first value or error. An
     * error fails the test at assertNoErrors, and a timeout with no value fails at first().
     */
    private fun <T> Flowable<T>.awaitFirst(): T {
        val observer = test()
        for (i in 0..2000) {
            if (observer.valueCount() > 0 || observer.errorCount() > 0) break
            Thread.sleep(10)
        }
        observer.assertNoErrors()
        return observer.values().first()
    }

    // as StoryDetailViewModel.loadNewsContent fetches it and StoryDetailFragment.showGallery opens it
    // (a gallery is kept on the device under its story's title: each gallery here gets its own)
    private fun openGallery(href: String, title: String): ActivityController<PhotoViewerActivity> {
        val newsService = KoinContextHandler.get().get<NewsService>()
        val news = newsService.fetchNews("301", "Photos").awaitFirst().apply { this.title = title }
        val photos: List<LeadItem> = newsService.fetchPhotoGallery(
            href.split("https://api.publisher.example/mobile-api/v1/publications/")[1], news.title.toString(), news.sectionName).awaitFirst()
        AndroidCommons.openPhotoViewer(host, photos, news, "By Jordan Lake")
        // The intent openPhotoViewer started on the host carries the photos, story and byline, so
        // building the viewer from it gives the viewer the same extras.
        val controller = Robolectric.buildActivity(PhotoViewerActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        // Runs the pager's posted work so its fragments are attached before any page is read.
        shadowOf(Looper.getMainLooper()).idle()
        return controller
    }

    /**
     * Fragment adapters tag each page "android:switcher:<pager id>:<position>"; the !! fails the
     * test when the adapter has not created that page.
     */
    private fun ActivityController<PhotoViewerActivity>.page(position: Int): View =
        get().supportFragmentManager.findFragmentByTag("android:switcher:${R.id.photosViewPager}:$position")!!.requireView()

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun galleryShowsEachPhotoWithCaptionAndBylineSwipesSharesAndCloses() {
        val controller = openGallery("https://api.publisher.example/mobile-api/v1/publications/newsroom/galleries/g-301", "Autumn fair in pictures")
        val pager = controller.get().findViewById<ViewPager>(R.id.photosViewPager)
        assertEquals(3, pager.adapter!!.count)
        assertEquals("The fair opens (Casey Lens/Newsroom staff)", controller.page(0).text(R.id.captionsTextView))
        assertEquals("1 of 3", controller.page(0).text(R.id.photosCounter))
        // the photo itself is decoded from the downloaded file as the screen draws
        val photo = controller.page(0).findViewById<BigImageView>(R.id.imageViewer)
        val screen = Canvas(Bitmap.createBitmap(photo.width, photo.height, Bitmap.Config.ARGB_8888))
        // Up to 1001 rounds: each draw lets the view start decoding the downloaded file and each
        // idle runs the callbacks that follow. The image view stays null until the view has set it
        // up, hence the safe call.
        for (i in 0..1000) {
            if (photo.ssiv?.isImageLoaded == true) break
            photo.draw(screen)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(photo.ssiv!!.isImageLoaded)

        pager.currentItem = 1
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Prize pumpkins (Casey Lens/Newsroom staff)", controller.page(1).text(R.id.captionsTextView))
        // The counter shows the position plus one over the count: position 1 of 3 pages reads "2
        // of 3".
        assertEquals("2 of 3", controller.page(1).text(R.id.photosCounter))

        val app = ComponentName("com.twitter.android", "com.twitter.android.Share")
        shadowOf(host.packageManager).addActivityIfNotPresent(app)
        // Registers an activity that accepts ACTION_SEND of text/plain, so the share has an app to
        // offer.
        shadowOf(host.packageManager).addIntentFilterForActivity(app, IntentFilter(Intent.ACTION_SEND).apply { addDataType("text/plain") })
        controller.get().onOptionsItemSelected(RoboMenuItem(R.id.sharePhotoViewer))
        // The chooser is started for a result, so the viewer learns which app was picked before
        // starting it.
        val chooser = shadowOf(controller.get()).nextStartedActivityForResult
        assertEquals(200, chooser.requestCode)
        val share = chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared text is the story title, a blank line, then the photo's URL.
        assertEquals("Autumn fair in pictures\n\nhttps://media.newsroom.example/images/green.png", share.getStringExtra(Intent.EXTRA_TEXT))
        // the chosen app is started only once the chooser's answer names it
        val chosen = Intent(share).setComponent(app)
        // Hands the viewer the chooser's answer as though that app had been picked.
        shadowOf(controller.get()).receiveResult(chooser.intent, Activity.RESULT_OK, chosen)
        assertEquals(app, shadowOf(controller.get()).nextStartedActivity.component)

        // The home item closes the viewer by finishing it.
        controller.get().onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(controller.get().isFinishing)
    }

    @Test
    fun galleryWithNoPhotosShowsNoPage() {
        val controller = openGallery("https://api.publisher.example/mobile-api/v1/publications/newsroom/galleries/g-302", "No pictures")
        // The adapter exists but holds no pages for an empty gallery.
        assertEquals(0, controller.get().findViewById<ViewPager>(R.id.photosViewPager).adapter!!.count)
    }
}

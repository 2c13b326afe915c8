/*
 * Plays one Brightcove video full screen, driven by the PlayerState values that VideoViewModel
 * emits. onCreate sets the layout, subscribes to the state, registers the player and ad listeners,
 * and then asks the view model to play the video named in the intent extras. handleViewData maps
 * each state to one UI action: start playback, build the IMA component, answer an ad request
 * event, hide the progress bar, pause, or close. AdRequested must be handled before DisplayAd, or
 * the ad container gets no player. createIntent writes the extras that onCreate and the view model
 * factory read back.
 */
package com.elnoro.phoenix.ema.view.sections.video.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import com.brightcove.ima.GoogleIMAComponent
import com.brightcove.player.appcompat.BrightcovePlayerActivity
import com.brightcove.player.event.Event
import com.brightcove.player.event.EventType
import com.brightcove.player.view.BrightcoveExoPlayerVideoView
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory
import com.miamiherald.droid.dolphinsfball.R
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.video.state.DisplayAd
import com.elnoro.phoenix.ema.video.state.AdRequested
import com.elnoro.phoenix.ema.video.state.NoVideo
import com.elnoro.phoenix.ema.video.state.Paused
import com.elnoro.phoenix.ema.video.state.PlayerState
import com.elnoro.phoenix.ema.video.state.StartVideo
import com.elnoro.phoenix.ema.video.state.VideoReady
import com.elnoro.phoenix.ema.video.state.VideoViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class VideoPlayerActivity : BrightcovePlayerActivity() {

    /**
     * The factory runs on first access of videoViewModel, which happens in onCreate after
     * setContentView. Its findViewById depends on that order, because before the layout is set the
     * video view does not exist. Missing string extras become empty strings.
     */
    private val videoViewModel: VideoViewModel by viewModel {
        parametersOf(
            intent.getStringExtra(VIDEOGRAPHER_KEY) ?: "",
            intent.getStringExtra(LEAD_TITLE_KEY) ?: "",
            intent.getStringExtra(LEAD_ID_KEY) ?: "",
            intent.getStringExtra(APP_STORY_KEY) ?: "",
            findViewById<BrightcoveExoPlayerVideoView>(R.id.brightcoveVideoView).eventEmitter)
    }

    /**
     * Assigned only in initAds and read only in requestAds, so it stays null until an AdRequested
     * state has been handled.
     */
    private var imaComponent: GoogleIMAComponent? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)
        overridePendingTransition(R.anim.brightcove_slide_up, R.anim.no_change)
        // Subscribing before registerListeners and playVideo means the state changes those calls
        // cause reach handleViewData.
        videoViewModel.observeState().observe(this, Observer { viewData -> handleViewData(viewData) })
        videoViewModel.registerListeners()
        // If createIntent was given null ads, the extra is absent, getSerializableExtra returns
        // null and the cast to Ads? passes null on.
        videoViewModel.registerAdListeners(
            intent.getSerializableExtra(ADS_KEY) as Ads?,
            intent.getStringExtra("section_title_key")
        )
        // createIntent skips null id or uri, so here they arrive as empty strings and not as null.
        videoViewModel.playVideo(
            intent.extras?.getString("brightcove_id") ?: "",
            intent.extras?.getString("brightcove_uri") ?: "",
            intent.extras?.getString("publication") ?: ""
        )
    }

    override fun finish() {
        super.finish()
        // The slide-down exit animation is set after super.finish, so it also runs when NoVideo
        // closes the activity.
        overridePendingTransition(R.anim.no_change, R.anim.slide_down)
    }

    /**
     * The view model is told to resume playback before the default back handling finishes the
     * activity.
     */
    override fun onBackPressed() {
        videoViewModel.resumePlayback()
        super.onBackPressed()
    }

    private fun handleViewData(state: PlayerState?) {
        when (state) {
            is StartVideo -> handlePlayVideo(state)
            is DisplayAd -> handleLoadAds(state)
            AdRequested -> initAds()
            VideoReady -> hideProgressBar()
            Paused -> exitFullScreenAndPause()
            NoVideo -> finish()
            // A null state is treated as a programming error and crashes, instead of being
            // ignored.
            null -> throw IllegalStateException("videoViewData must not be null")
        }
    }

    /**
     * This method is called when a player state is changed to [AdRequested].
     * [GoogleIMAComponent] is initialized in this method and needs to occur before requesting ads.
     */
    private fun initAds() {
        with(findViewById<BrightcoveExoPlayerVideoView>(R.id.brightcoveVideoView)) {
            // The component is bound to this video view and its event emitter, the same ones
            // requestAds later uses.
            imaComponent = GoogleIMAComponent(this, eventEmitter, true)
        }
    }

    private fun hideProgressBar() {
        findViewById<ProgressBar>(R.id.brightcoveVideoProgressBar).visibility = View.GONE
    }

    private fun exitFullScreenAndPause() {
        with(findViewById<BrightcoveExoPlayerVideoView>(R.id.brightcoveVideoView)) {
            eventEmitter.emit(EventType.EXIT_FULL_SCREEN)
            pause()
        }
    }

    private fun handleLoadAds(ad: DisplayAd) {
        requestAds(ad.event, ad.sectionName, ad.adTagUrl)
    }

    private fun handlePlayVideo(startVideo: StartVideo) {
        with(findViewById<BrightcoveExoPlayerVideoView>(R.id.brightcoveVideoView)) {
            // Full screen is entered before the video is added and started.
            eventEmitter.emit(EventType.ENTER_FULL_SCREEN)
            add(startVideo.video)
            // When restartVideo is set, playback rewinds to position 0 before start, so a replayed
            // clip begins from the start.
            if (startVideo.restartVideo) seekTo(0)
            start()
        }
    }

    /**
     * Builds an IMA ads request for the given ad tag and section, attaches it to the event
     * and hands the event back to the player.
     */
    private fun requestAds(event: Event, sectionName: String?, adTagUrl: String) {
        val sdkFactory = ImaSdkFactory.getInstance()
        val adDisplayContainer = sdkFactory.createAdDisplayContainer()
        // imaComponent is null until an AdRequested has been handled, so a DisplayAd arriving
        // first leaves the ad container without a player.
        adDisplayContainer.player = imaComponent?.videoAdPlayer
        findViewById<BrightcoveExoPlayerVideoView>(R.id.brightcoveVideoView).run {
            adDisplayContainer.adContainer = this
        }
        val request = sdkFactory.createAdsRequest().apply {
            this.adTagUrl = adTagUrl
            this.userRequestContext = adDisplayContainer
        }.also { request ->
            request.setExtraParameter("pl", "story")
            sectionName?.let { sectionName ->
                request.setExtraParameter("sect", sectionName)
                request.setExtraParameter("channel", sectionName)
            }
        }
        // The single request goes into a list under "adsRequests". respond then hands the same
        // event back through the emitter so the player can go on with the ad flow.
        event.properties["adsRequests"] = arrayListOf(request)
        findViewById<BrightcoveExoPlayerVideoView>(R.id.brightcoveVideoView).eventEmitter.respond(
            event
        )
    }

    companion object {
        private const val VIDEOGRAPHER_KEY = "videographer"
        private const val LEAD_TITLE_KEY = "lead_title"
        private const val LEAD_ID_KEY = "lead_id"
        private const val APP_STORY_KEY = "app-story-key"
        private const val ADS_KEY = "ads"

        fun createIntent(
            context: Context?,
            ads: Ads?,
            videographer: String,
            brightcoveUri: String?,
            brightcoveId: String?,
            videoTitle: String,
            videoId: String,
            sectionName: String,
            publicationKey: String,
            storyId: String
        ) = Intent(context, VideoPlayerActivity::class.java).apply {
            // Null ads, uri and id are left out, so the reads in onCreate fall back to null or an
            // empty string.
            ads?.run {
                putExtra(ADS_KEY, this)
            }
            putExtra(VIDEOGRAPHER_KEY, videographer)
            brightcoveUri?.run {
                putExtra("brightcove_uri", this)
            }
            brightcoveId?.run {
                putExtra("brightcove_id", this)
            }
            putExtra(LEAD_TITLE_KEY, videoTitle)
            putExtra(LEAD_ID_KEY, videoId)
            // This literal key must match the one read in onCreate, because it is not one of the
            // shared constants.
            putExtra("section_title_key", sectionName)
            putExtra("publication", publicationKey)
            putExtra(APP_STORY_KEY, storyId)
        }
    }
}

package com.elnoro.phoenix.ema.video.state

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.apptentive.android.sdk.Apptentive
import com.brightcove.player.edge.Catalog
import com.brightcove.player.edge.VideoListener
import com.brightcove.player.event.EventEmitter
import com.brightcove.player.event.EventType
import com.brightcove.player.model.DeliveryType
import com.brightcove.player.model.Video
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.domain.BrightCoveAccount
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.AnalyticsUtils
import com.elnoro.phoenix.ema.util.common.BrightCoveUtils
import com.elnoro.phoenix.ema.util.common.getLogTag
import com.elnoro.phoenix.ema.util.common.isViewModelTablet
import com.elnoro.phoenix.ema.view.HomeActivity
import com.elnoro.phoenix.ema.view.StoryDetailActivity
import com.elnoro.phoenix.ema.view.fragment.BaseSectionFragment
import com.elnoro.phoenix.ema.view.fragment.StoryDetailViewPagerFragment
import com.miamiherald.droid.dolphinsfball.R

/**
 * View model for video events.
 *
 * @property videographer video credits for the video
 * @property videoTitle title of the video to be played
 * @property videoId id of the video to be played
 * @property storyId id of the story if available
 * @property eventEmitter [com.brightcove.player.event.EventEmitter] to use for video events
 * @property omnitureService Service to track omniture events
 * @property application [android.app.Application] context object
 */
class VideoViewModel(
        private val videographer: String,
        private val videoTitle: String,
        private val videoId: String,
        private val storyId: String,
        private val eventEmitter: EventEmitter,
        private val omnitureService: OmnitureService,
        application: Application
) : BaseViewModel(application) {

    /**
     * Variable that determines if the video has started playing
     */
    private var playStarted = false

    /**
     * Variable that determines if the video is ready to be played
     */
    private var videoReady = false

    /**
     * Livedata [LiveData] object to watch for state changes
     */
    private val stateLiveData = MutableLiveData<PlayerState>()

    /**
     * Variable that tracks the current state of the video player and interactions
     */
    private var trackingState : VideoState = VideoState()

    /**
     * Data class to keep track of the video state
     *
     * @property videoName Name of the video that is currently playing
     * @property videoId Id of the video if available
     * @property videoSegView Boolean flag to show whether the video view has segments
     * @property videoSegment String to indicate the current video segment
     * @property viewedTimeInSeconds number of seconds the video is viewed playing
     * @property videoCompleted set to 1 once the video played to completion
     * @property adImpressionCount number of ad impressions
     * @property adCompletedCount set to 1 once an ad has completed
     * @property adFailedCount set to 1 once an ad has failed
     * @property adSelectionCount number of interactions with the ads
     * @property videographer video creator credit
     * @property storyId id of the story if the video is attached to a story
     */
    data class VideoState(
            var videoName: String = "",
            var videoId: String = "",
            var videoSegView: Boolean = false,
            var videoSegment: String = "",
            var viewedTimeInSeconds: Int = 0,
            var videoCompleted: Int = 0,
            var adImpressionCount: Int = 0,
            var adCompletedCount: Int = 0,
            var adFailedCount: Int = 0,
            var adSelectionCount: Int = 0,
            var videographer: String = "",
            var storyId: String = ""
    )

    /**
     * Exposes a read [LiveData] object to watch changes in the player state [PlayerState]
     */
    fun observeState(): LiveData<PlayerState> {
        return stateLiveData
    }

    /**
     * Registers event listeners that controls video playback
     */
    fun registerListeners() {

        trackingState.videographer = videographer
        trackingState.videoName = videoTitle
        trackingState.videoId = videoId
        trackingState.storyId = storyId

        // Progress events only refresh the tracking data; the view is reported on completion or
        // resume.
        eventEmitter.on(EventType.PROGRESS) { event ->
            val duration: Int = (event.properties["duration"].toString()).toInt() / 1000
            // Both values arrive in milliseconds and are cut to whole seconds, so 95400 ms becomes
            // 95.
            val playHead : Int = (event.properties["playheadPosition"].toString()).toInt() / 1000
            // A clip shorter than one second gives a duration of 0, so the ratio is infinite or
            // NaN; the result is kept within 0..100. Example: 30 s of 120 s is 25, so segment
            // "2:25%".
            val percentViewed = ((playHead.toDouble() / duration) * 100).toInt().coerceIn(0, 100)
            // The percentage is already within 0..100, so the else branch is not reached.
            val videoSegment = when (percentViewed) {
                in 0..24 -> "1:Start"
                in 25..49 -> "2:25%"
                in 50..74 -> "3:50%"
                in 75..100 -> "4:75%"
                else -> throw IllegalStateException("wrong video segment value")
            }
            trackingState.apply {
                this.videoSegment = videoSegment
                // This sets the view model's flag, not a field of trackingState, so progress after
                // an ad lets the next completion report a view again.
                playStarted = false
                videoSegView = true
                viewedTimeInSeconds = playHead
            }
        }

        // Marks the video as set, so later StartVideo states carry restartVideo = false.
        eventEmitter.on(EventType.DID_SET_VIDEO) {
            stateLiveData.value = VideoReady
            videoReady = true
        }

        eventEmitter.on(EventType.ACTIVITY_PAUSED) {
            stateLiveData.value = Paused
        }

        eventEmitter.on(EventType.COMPLETED) {
            trackingState.videoCompleted = 1
            trackingState.videoSegment = "5:End"
            // Cleared so a video started after completion is posted with restartVideo = true.
            videoReady = false
            // Reports at most one view per playback; the flag is cleared again only by progress or
            // ad break events.
            if (!playStarted) {
                reportView(trackingState)
                playStarted = true
            }
        }

    }

    /**
     * Helper function to report the video view if playback has not started
     */
    fun resumePlayback() {
        // Unlike completion, this does not set playStarted, so each resume reports another view
        // until a completion sets it.
        if (!playStarted) {
            reportView(trackingState)
        }
    }

    /**
     * Helper function to register listeners for ads
     * @param ads [com.elnoro.phoenix.ema.services.api.config.model.response.Ads] optional ads configuration
     * @param sectionName [String] name of the section of the published story
     */
    fun registerAdListeners(ads: Ads?, sectionName: String?) {

        // Without a configuration no ad listeners are registered and no ad state is posted.
        if (ads == null) {
            LogEntriesService.instance.logError(getLogTag(), "Empty Data Found.", "No ads configuration available")
            return
        }

        // A null enabled flag counts as disabled.
        if (ads.enabled == true) {
            eventEmitter.on(EventType.AD_PAUSED) { event ->
                trackingState.adSelectionCount++
            }

            eventEmitter.on(EventType.AD_COMPLETED) { event ->
                trackingState.adCompletedCount = 1
            }
            eventEmitter.on(EventType.AD_BREAK_STARTED) { event ->
                playStarted = false
            }
            eventEmitter.on(EventType.DID_FAIL_TO_PLAY_AD) { event ->
                LogEntriesService.instance.logError(getLogTag(), "Failed to Play Video.", "Error playing pre-roll ad")
                trackingState.adFailedCount = 1
            }
            // Each ad request counts one impression and posts a DisplayAd with a freshly built tag
            // url.
            eventEmitter.on(EventType.ADS_REQUEST_FOR_VIDEO) { event ->
                trackingState.adImpressionCount++
                stateLiveData.value = DisplayAd(event, sectionName, buildAdTagUrl(ads))
                Apptentive.engage(getApplication(), "view_ad")
            }

            // Posted at registration, before any ad is requested.
            stateLiveData.value = AdRequested

        }
    }

    /**
     * Helper function to build an appropriate ad tag url for devices i.e. tablet and phones
     *
     * @param ads the [com.elnoro.phoenix.ema.services.api.config.model.response.Ads] configuration
     *
     * @return [String] dynamically built ad tag url
     */
    private fun buildAdTagUrl(ads: Ads): String {
        // Tablets and phones use separate ad unit ids from the admob configuration.
        val isTablet = isViewModelTablet()
        var adUnitId: String? = null
        ads.admob?.let {
            when (isTablet) {
                true -> adUnitId = it.tablet?.adUnitId
                false -> adUnitId = it.phone?.adUnitId
            }
        }
        // A missing admob entry or unit id leaves adUnitId null, and it is interpolated into iu as
        // the text "null".
        return "https://pubads.g.doubleclick.net/gampad/ads?env=vp&gdfp_req=1&unviewed_position_start=1&output=vast&iu=$adUnitId&sz=400x300&url=[referrer_url]&correlator=[timestamp]&ad_rule=0"
    }

    fun playVideo(brightcoveId: String?, brightcoveUri: String?, publication: String) {
        // The Brightcove id takes priority over the uri; a blank value counts as absent.
        if (!brightcoveId.isNullOrBlank()) {
            // ensure you have a brightcove account, if not use default
            // once we have the account details, lookup our catalog
            fetchVideo(videoId = brightcoveId, publication = publication)
        } else if (!brightcoveUri.isNullOrBlank()) {
            loadVideoFromUri(videoUri = brightcoveUri)
        } else {
            LogEntriesService.instance.logError(getLogTag(), "Failed to Play Video.", "No video source available")
            stateLiveData.value = NoVideo
        }
    }

    private fun fetchVideo(videoId: String, publication: String) {
        // A blank publication uses the app's default policy and account strings; otherwise the
        // account comes from the publication lookup, which may return null.
        val brightCoveAccount : BrightCoveAccount? = when (publication.isBlank()) {
                true -> BrightCoveAccount( (getApplication() as PhoenixApplication).getString(R.string.brightcove_policy), (getApplication() as PhoenixApplication).getString(R.string.brightcove_account))
                false -> BrightCoveUtils.getBrightCoveAccountForPublication(publication)
        }

        // Each field falls back to the default resource on its own when the lookup gives no
        // account or a null field.
        val bcAccount = brightCoveAccount?.account ?: (getApplication() as PhoenixApplication).getString(R.string.brightcove_account)
        val bcPolicy = brightCoveAccount?.policy ?: (getApplication() as PhoenixApplication).getString(R.string.brightcove_policy)

        val catalog = Catalog(eventEmitter, bcAccount, bcPolicy)
        catalog.findVideoByID(videoId, object: VideoListener() {
            override fun onVideo(video: Video) {
                // The id passed in at construction wins; the catalog id fills it only when that
                // was empty.
                if (trackingState.videoId.isEmpty()) {
                    trackingState.videoId = video.id
                }
                handleVideo(video)
            }
        })
    }

    private fun loadVideoFromUri(videoUri: String) {
        if (trackingState.videoId.isEmpty()) {
            // With no id the uri itself becomes the tracked video id.
            trackingState.videoId = videoUri
        }
        // The uri is always treated as an MP4 delivery.
        val video = Video.createVideo(videoUri, DeliveryType.MP4)
        handleVideo(video)
    }

    private fun handleVideo(video: Video) {
        val videoName = video.name
        // Name and videographer fill only empty fields, so constructor values are never
        // overwritten.
        if (videoName != null && trackingState.videoName.isEmpty()) {
            trackingState.videoName = videoName
        }

        val customFields = video.properties[Video.Fields.CUSTOM_FIELDS]?.toString()
        if (trackingState.videographer.isEmpty() && customFields != null && customFields.contains("credit=")) {
            // Takes the text after the first "credit=" up to the next comma, so "credit=Jane
            // Doe,x=1" gives "Jane Doe".
            trackingState.videographer = customFields.substringAfter("credit=").substringBefore(",")
        }

        // Requests a restart while no video has been set yet.
        stateLiveData.value = StartVideo(!videoReady, video)
    }

    /**
     * Helper function to report the video view
     *
     * @param videoState [com.elnoro.phoenix.ema.video.state.VideoViewModel.VideoState]
     */
    private fun reportView(videoState: VideoViewModel.VideoState) {

        // The publish date and title come from the story pager on tablets and from the story
        // activity on phones; missing values are sent as empty strings.
        val currentPublishDate = if (isViewModelTablet()) {
            StoryDetailViewPagerFragment.currentNewsPubDate
        } else {
            StoryDetailActivity.storyPubDate
        }
        val currentNewsTitle = if (isViewModelTablet()) {
            StoryDetailViewPagerFragment.currentNewsTitle ?: ""
        } else {
            StoryDetailActivity.storyTitle ?: ""
        }

        // report video view
        val detailParams = hashMapOf<String, String>(
                "appvidtitle" to videoState.videoName,
                "appvidid" to videoState.videoId,
                "appvidsegview" to videoState.videoSegView.toString(),
                "appvidsegment" to videoState.videoSegment,
                "appvidsource" to "MI",
                "appvidplayback" to videoState.viewedTimeInSeconds.toString(),
                "appvidcomplete" to videoState.videoCompleted.toString(),
                "appadimpressioncount" to videoState.adImpressionCount.toString(),
                "appadcompletioncount" to videoState.adCompletedCount.toString(),
                "appadfailedtoloadcount" to videoState.adFailedCount.toString(),
                "appadselectioncount" to videoState.adSelectionCount.toString(),
                "appvideographer" to videoState.videographer,
                "apppubdate" to (currentPublishDate ?: ""),
                "appstoryid" to videoState.storyId
        )

        // The section name comes from the current home section fragment, or is empty when there is
        // none.
        omnitureService.trackAction(getApplication(), AnalyticsUtils.normalizeSectionName(
                (HomeActivity.sectionFragment() as BaseSectionFragment?)?.state?.title ?: ""),
                currentNewsTitle, OmnitureService.PageLevel.Video,
                "appvideoview",
                "Video View",
                detailParams)

    }

}

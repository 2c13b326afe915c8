/*
 * Drives a photo gallery screen. loadGallery stores the story context, keeps only lead items that
 * have a thumbnail, starts the ad fetch, logs the first photo view and posts a PhotoViewState.
 * Later callbacks use positions in that filtered list: onPhotoSelected logs a view and can trigger
 * interstitial counting, onShareClicked posts an OpenShareEvent, and onShareCompleted logs the
 * share and posts an OpenShareConfirmationEvent. loadGallery must run first, because the lateinit
 * fields are set there. All events share one LiveData set with setValue, so every posting method
 * must run on the main thread.
 */
package com.elnoro.phoenix.ema.gallery

import android.app.Application
import android.content.Intent
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.apptentive.android.sdk.Apptentive
import com.google.android.gms.ads.AdListener
import com.elnoro.phoenix.ema.rx.RxSchedulers
import com.elnoro.phoenix.ema.base.BaseViewModel
import com.elnoro.phoenix.ema.services.ConfigService
import com.elnoro.phoenix.ema.services.InterstitialAdManager
import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.AnalyticsUtils
import com.elnoro.phoenix.ema.util.common.TimeUtils
import com.elnoro.phoenix.ema.util.common.getEmptyString
import com.elnoro.phoenix.ema.util.common.getLogTag
import com.elnoro.phoenix.ema.util.common.isViewModelTablet
import com.elnoro.phoenix.ema.view.HomeActivity
import com.elnoro.phoenix.ema.view.StoryDetailActivity
import com.elnoro.phoenix.ema.view.fragment.BaseSectionFragment
import com.elnoro.phoenix.ema.view.fragment.StoryDetailViewPagerFragment
import io.reactivex.disposables.Disposable

class PhotoViewModel(
    private val sectionService: ConfigService,
    private val omnitureService: OmnitureService,
    private val interstitialAdsService: InterstitialAdManager,
    application: Application
) : BaseViewModel(application) {

    /**
     * Filled by loadGallery. Positions passed to onPhotoSelected and onShareClicked index this
     * filtered list, not the caller's original list. Reading it before loadGallery throws
     * UninitializedPropertyAccessException.
     */
    lateinit var leadItemsWithThumbnail: List<LeadItem>
    /**
     * Used in the share text and as the tracked page name. It is only assigned in loadGallery.
     */
    private lateinit var currentNewsTitle: String
    private var currentSectionName: String = String.getEmptyString()
    private var currentNewsId: String = String.getEmptyString()
    private var currentNewsByLine: String = String.getEmptyString()
    private var currentNewsUrl: String = String.getEmptyString()
    /**
     * Stored only when the ads call returns a non-null value. It stays null after an error, which
     * keeps onPhotoSelected from counting interstitials.
     */
    private var ads: Ads? = null
    /**
     * Kept so that onCleared can dispose the pending ads subscription.
     */
    private var adsDisposable: Disposable? = null

    /**
     * One stream for all gallery events. A new or reactivated observer receives only the most
     * recent value.
     */
    private val _events = MutableLiveData<GalleryEvent>()
    val events: LiveData<GalleryEvent> get() = _events

    fun loadGallery(
        leadItems: List<LeadItem>,
        currentNewsTitle: String,
        currentSectionName: String,
        currentNewsId: String,
        currentNewsByLine: String,
        currentNewsUrl: String
    ) {
        // Example: three items where the second has a blank thumbnail give a two-item list, so
        // position 1 then refers to the third original item.
        this.leadItemsWithThumbnail = leadItems.filter { it.thumbnail.isNotBlank() }
        this.currentNewsTitle = currentNewsTitle
        this.currentSectionName = currentSectionName
        this.currentNewsId = currentNewsId
        this.currentNewsByLine = currentNewsByLine
        this.currentNewsUrl = currentNewsUrl

        // The ad result arrives asynchronously. Until it does, ads is null and photo selections do
        // no interstitial counting.
        fetchAds()

        // Position 0 needs at least one item with a thumbnail; a gallery with none tracks no view.
        if (leadItemsWithThumbnail.isNotEmpty()) trackPhotoView(0, true)
        // This uses the unfiltered size. A single lead item sends "expand_image" even if its
        // thumbnail is blank; any other count sends "view_gallery_page".
        engageApptentive(leadItems.size == 1)

        // Posted last, after tracking, with the filtered list that the view displays.
        _events.value = PhotoViewState(leadItemsWithThumbnail)
    }

    /**
     * On error, the failure is only logged; ads is left null and no retry happens.
     */
    private fun fetchAds() {
        adsDisposable = sectionService.getAds()
            .observeOn(RxSchedulers.trampoline())
            .subscribe({ ad ->
                displayAds(ad)
            }, { error ->
                LogEntriesService.instance.logError(getLogTag(), "Failed to Get Network.", "Error loading Adhesion or Interstitial Ad: ${error.message}")
            })
    }

    /**
     * The position must be valid in leadItemsWithThumbnail; otherwise trackPhotoView throws
     * IndexOutOfBoundsException.
     */
    fun onPhotoSelected(position: Int) {
        trackPhotoView(position, false)

        // Interstitial counting runs only after an Ads object has been stored and its enabled flag
        // is true. The section name and 10 are passed to countAndShow.
        if (ads != null && ads!!.enabled == true) {
            interstitialAdsService.countAndShow(currentSectionName, 10)
        }
    }

    /**
     * The position indexes the filtered list, so it must match the positions shown in
     * PhotoViewState.
     */
    fun onShareClicked(position: Int) {
        emitShareEvent(leadItemsWithThumbnail[position])
    }

    fun onPageExited() {
        interstitialAdsService.reset()
    }

    /**
     * Example: title "Storm" and thumbnail "t.jpg" give the message "Storm\n\nt.jpg". The params
     * use the same story id and content source keys as the photo tracking.
     */
    private fun emitShareEvent(item: LeadItem) {
        val thumbnailUrl: String = item.thumbnail
        val params = hashMapOf(
            "appstoryid" to currentNewsId,
            "appcontentsource" to currentNewsByLine
        )
        val shareMessage = "$currentNewsTitle\n\n$thumbnailUrl"

        _events.value = OpenShareEvent(
            content = shareMessage,
            sectionTitle = currentSectionName,
            storyTitle = currentNewsTitle,
            params = params
        )
    }

    override fun onCleared() {
        super.onCleared()
        // Disposing stops displayAds from running on a cleared view model.
        adsDisposable?.dispose()
    }

    /**
     * Passed to createAd. Property initializers run during construction, and displayAds only runs
     * after loadGallery, so the listener is always initialized by then. Opening an ad sends the
     * Apptentive "view_ad" event.
     */
    private val adOpenedListener = object : AdListener() {
        override fun onAdOpened() {
            Apptentive.engage(getApplication<Application>(), "view_ad")
        }
    }

    private fun displayAds(ads: Ads?) {
        ads
                ?.let {
                    // The stored value is what onPhotoSelected checks before counting
                    // interstitials.
                    this.ads = ads
                    // The ad is created with the tablet flag and the section name captured at
                    // loadGallery time.
                    interstitialAdsService.createAd(it, getApplication<Application>(), isViewModelTablet(), currentSectionName, adOpenedListener)
                }
                ?: run {
                    LogEntriesService.instance.logError(
                            getLogTag(),
                            "Failed to Get Network.",
                            "Error loading Adhesion Ad: Data Came Back Null")
                }
    }

    private fun engageApptentive(singleImage: Boolean) {
        if (singleImage) {
            Apptentive.engage(getApplication<Application>(), "expand_image")
        } else {
            Apptentive.engage(getApplication<Application>(), "view_gallery_page")
        }
    }

    private fun trackPhotoView(currentImagePosition: Int, initialLoad: Boolean) {
        // publishedDate is converted with toLong before formatting, so a non-numeric value throws
        // NumberFormatException.
        val publishedDate = leadItemsWithThumbnail[currentImagePosition].publishedDate
        // The story id comes from static state on the tablet fragment or the phone activity, not
        // from the currentNewsId field; null becomes "".
        val storyId: String = if (isViewModelTablet()) {
            StoryDetailViewPagerFragment.currentNewsId ?: ""
        } else {
            StoryDetailActivity.currentNewsId ?: ""
        }
        val data = hashMapOf(
                "appnav" to "Photo Tap",
                "appstoryid" to storyId,
                "apppubdate" to TimeUtils.formatDate(publishedDate.toLong()),
                "stateName" to "story",
                "appcontentsource" to currentNewsByLine,
                "appurl" to currentNewsUrl
        )

        // Only the first view sends the full set: an action with section and title plus a "story"
        // state. Later views send only the action with the same params.
        if (initialLoad) {
            omnitureService.trackAction(
                    getApplication<Application>(),
                    AnalyticsUtils.normalizeSectionName((HomeActivity.currentFragment as BaseSectionFragment?)?.state?.title
                            ?: ""),
                    currentNewsTitle,
                    OmnitureService.PageLevel.Gallery,
                    "appphotoview",
                    "Photo View",
                    data
            )
            omnitureService.trackState(
                    stateName = "story",
                    context = getApplication<Application>(),
                    appPageName = currentNewsTitle,
                    appPageLevel = OmnitureService.PageLevel.Gallery,
                    params = data
            )
        } else {
            omnitureService.trackAction(
                getApplication<Application>(),
                appPageLevel = OmnitureService.PageLevel.Gallery,
                actionName = "appphotoview",
                userAction = "Photo View",
                params = data
            )
        }
    }

    /**
     * The caller supplies the section, title and params. The share label is derived from appName.
     * The confirmation event is posted only after the action is logged.
     */
    fun onShareCompleted(
        data: Intent,
        currentSectionTitle: String,
        storyTitle: String,
        appName: String,
        params: HashMap<String, String>
    ) {
        omnitureService.trackAction(
            getApplication<Application>(),
            AnalyticsUtils.normalizeSectionName(currentSectionTitle),
            storyTitle,
            OmnitureService.PageLevel.Gallery,
            "appshare",
            AndroidCommons.getShareLabel(appName),
            params
        )

        _events.value = OpenShareConfirmationEvent(data)
    }
}

/*
 * Requests the ad configuration from ConfigService as soon as the view model is built. It combines
 * that with the latest section name to produce AdhesionAdsState values. onAdsLoaded and
 * updateSection apply the same rule: ShowAdhesionAd when enabled is exactly true, otherwise
 * AdhesionAdsHidden. Whichever of the two runs last supplies the current section. The Rx
 * subscription is held in a CompositeDisposable and disposed in onCleared.
 */
package com.elnoro.phoenix.ema.view.adhesionads

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.elnoro.phoenix.ema.rx.RxSchedulers
import com.elnoro.phoenix.ema.services.ConfigService
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.services.logentries.LogEntriesService
import com.elnoro.phoenix.ema.util.common.getLogTag
import io.reactivex.disposables.CompositeDisposable
import org.koin.core.KoinComponent

class AdhesionAdsViewModel(application: Application, private val sectionService: ConfigService) : AndroidViewModel(application), KoinComponent {

    private val stateLiveData = MutableLiveData<AdhesionAdsState>()
    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * This holds the last name from updateSection and is null until updateSection is first called.
     */
    private var sectionName: String? = null
    /**
     * This holds the last non-null result. While it is null, updateSection only records the name.
     */
    private var ads: Ads? = null

    // Public Api
    val adState: MutableLiveData<AdhesionAdsState>
        get() = stateLiveData

    init {
        fetchAds()
    }


    override fun onCleared() = disposables.run {
        super.onCleared()
        dispose()
    }

    fun fetchAds() {
        disposables.add(
            sectionService.getAds()
                .observeOn(RxSchedulers.trampoline())
                .subscribe({ onAdsLoaded(it) }) {
                    LogEntriesService.instance.logError(this.getLogTag(), "Failed to Get Network.",
                        "Error loading Adhesion or Interstitial Ad: $it")
                }
        )
    }

    /**
     * A null result is logged and leaves the earlier ads and state unchanged. If enabled is null
     * or false, for example, the result becomes AdhesionAdsHidden.
     */
    fun onAdsLoaded(ads: Ads?) {
        ads?.apply {
            this@AdhesionAdsViewModel.ads = this
            stateLiveData.value = if (ads.enabled == true) ShowAdhesionAd(this, sectionName) else AdhesionAdsHidden
        } ?: LogEntriesService.instance.logError(this.getLogTag(), "Failed to Get Network.", "Error loading Ad: Data Came " +
                "Back Null")
    }

    fun updateSection(currentSectionName: String) {
        sectionName = currentSectionName
        // Before ads arrive this only records the name, which onAdsLoaded then uses; afterwards it
        // shows the ad for the new section only when ads are enabled, as onAdsLoaded does.
        ads?.let { stateLiveData.value = if (it.enabled == true) ShowAdhesionAd(it, currentSectionName) else AdhesionAdsHidden }
    }
}

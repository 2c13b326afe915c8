/*
 * Builds and shows Google Mobile Ads publisher ads. Two factory lambdas create an adhesion banner
 * view and an interstitial, taking the ad unit id from the tablet or phone entry of the Ads
 * configuration. Helper functions build medium-rectangle views, show interstitials that have
 * finished loading, and create targeted ad requests.
 */
package com.elnoro.phoenix.ema.util.ui

import android.content.Context
import android.view.View
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.util.common.removeSpecialCharacters

object AdsUtils {
    /**
     * The banner size always comes from the phone adhesion size, even when showTabletAd is true. A
     * missing height or width becomes 0, which selects SMART_BANNER.
     */
    val adhesionAdFactory = { context: Context?, adsConfiguration: Ads, showTabletAd: Boolean ->
        PublisherAdView(context).apply {
            setAdSizes(chooseAdSize(
                adsConfiguration.adhesion?.phone?.size?.height ?: 0,
                adsConfiguration.adhesion?.phone?.size?.width ?: 0))
            // The unit id is null when the admob section or the chosen device entry is missing.
            adUnitId = if (showTabletAd) adsConfiguration.admob?.tablet?.adUnitId
            else adsConfiguration.admob?.phone?.adUnitId
        }
    }

    val interstitialAdFactory = { context: Context,  adsConfiguration: Ads?, showTabletAd: Boolean ->
        PublisherInterstitialAd(context)
            .apply {
                adUnitId = if (showTabletAd) adsConfiguration?.admob?.tablet?.adUnitId
                else adsConfiguration?.admob?.phone?.adUnitId
            }
    }

    private fun chooseAdSize(height: Int, width: Int): AdSize {
        return when {
            // Only exactly 50 high by 320 wide maps to BANNER. For example, 90 by 728, or a size
            // of 0 by 0, falls through to SMART_BANNER.
            height == 50 && width == 320 -> AdSize.BANNER
            else -> AdSize.SMART_BANNER
        }
    }

    fun showInterstitialAd(publisherInterstitialAd: PublisherInterstitialAd?) {
        publisherInterstitialAd?.let {
            // Nothing happens for a null ad or one that has not finished loading.
            if (it.isLoaded) {
                it.show()
            }
        }
    }

    fun createAdView(context: Context, tabletAdUnitId: String?, phoneAdUnitId: String?, showTabletAd: Boolean): PublisherAdView {
        return PublisherAdView(context).apply {
            visibility = View.VISIBLE
            setAdSizes(AdSize.MEDIUM_RECTANGLE)
            adUnitId = if (showTabletAd) tabletAdUnitId else phoneAdUnitId
        }
    }

    /**
     * The cleaned sectionName is sent under both sect and channel, while pageLevelValue is sent
     * unchanged. The builder is returned so callers can add more before building.
     */
    fun createAdRequestBuilder(sectionName: String, pageLevelValue: String): PublisherAdRequest.Builder {
        return PublisherAdRequest.Builder()
            .addCustomTargeting("sect", sectionName.removeSpecialCharacters())
            .addCustomTargeting("pl", pageLevelValue)
            .addCustomTargeting("channel", sectionName.removeSpecialCharacters())
    }


}

/*
 * Holds one interstitial ad and shows it on every (frequency plus one)th call to countAndShow.
 * createAd builds and loads the ad only when ads are enabled and no ad is held yet. countAndShow
 * reloads an ad that has not finished loading, then either advances the counter or shows the ad
 * and resets the counter. reset drops the ad so the next createAd builds a new one, but the
 * counter keeps its value.
 */
package com.elnoro.phoenix.ema.services

import android.content.Context

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.util.ui.AdsUtils

class InterstitialAdManager {
    private var interstitialAd: PublisherInterstitialAd? = null
    private var showCount = 0

    fun createAd(
        ads: Ads?,
        context: Context,
        isTablet: Boolean,
        sectionName: String,
        adListener: AdListener
    ) {
        if (ads != null && ads.enabled == true && interstitialAd == null) {
            interstitialAd = AdsUtils.interstitialAdFactory(
                context, ads, isTablet
            )?.also {
                it.loadAd(AdsUtils.createAdRequestBuilder(sectionName, "story").build())
                it.adListener = adListener
            }
        }
    }

    fun countAndShow(sectionName: String, interstitialAdFrequency: Int) {
        if (interstitialAd?.isLoaded != true) {
            interstitialAd?.loadAd(AdsUtils.createAdRequestBuilder(sectionName, "story").build())
        }
        // With a frequency of 3, calls one to three raise the count to 3 and the fourth call shows
        // the ad and resets it; a frequency of 0 shows the ad on every call.
        if (showCount >= interstitialAdFrequency) {
            AdsUtils.showInterstitialAd(interstitialAd)
            showCount = 0
        } else {
            ++showCount
        }
    }

    fun reset() {
        interstitialAd = null
    }
}

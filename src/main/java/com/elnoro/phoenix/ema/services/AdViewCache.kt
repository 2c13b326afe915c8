/*
 * Caches one Google publisher ad view per list position within each named section, so each slot is
 * requested only once until its section is cleared. The outer map goes from section name to an
 * inner map from position to view. loadAd creates the section map if needed, builds and starts
 * loading a view, and stores it. The listener it attaches then sets margins once the ad loads, or
 * replaces the slot with null if loading fails.
 */
package com.elnoro.phoenix.ema.services

import android.content.Context
import android.util.SparseArray
import android.widget.RelativeLayout

import com.apptentive.android.sdk.Apptentive
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.Correlator
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.util.ui.AdsUtils
import com.miamiherald.droid.dolphinsfball.R

class AdViewCache {
    /**
     * Only this class can replace the outer map, but callers can still read the views through it;
     * a null value marks a position whose ad failed to load.
     */
    var adViews: HashMap<String, HashMap<Int, PublisherAdView?>> = HashMap()
        private set
    /**
     * Must run before the section lookup in loadAd, which would otherwise skip unknown sections.
     */
    private fun ensureSection(s: String) {
        if (adViews[s] == null)
            adViews[s] = HashMap()
    }

    fun loadAd(currentSectionName: String, i: Int, context: Context, ads: Ads?, isTablet: Boolean, packageTargetVars: SparseArray<String>? = null, correlator: Correlator? = null) {
        ensureSection(currentSectionName)
        adViews[currentSectionName]?.apply {
            // A slot that holds null after a failed load still counts as present, so it is not
            // requested again until clearSection empties the section.
            if (!containsKey(i)) {
                val tabletAdUnit = ads?.admob?.tablet?.adUnitId
                val phoneAdUnit = ads?.admob?.phone?.adUnitId
                val pas = AdsUtils.createAdView(context, tabletAdUnit, phoneAdUnit, isTablet)
                pas.setCorrelator(correlator)
                val adRequest = AdsUtils.createAdRequestBuilder(currentSectionName, "sectfront").build()
                // With target vars, the request adds "pkg" targeting read from the array at key
                // position plus one; for example, position 2 reads key 3.
                val modRequest = if (packageTargetVars == null) adRequest
                else
                    AdsUtils.createAdRequestBuilder(currentSectionName, "sectfront").addCustomTargeting("pkg", packageTargetVars.get(i + 1)).build()
                // The listener is attached before loadAd so that load callbacks for this request
                // reach it.
                pas.adListener = createAdListener(context, pas, currentSectionName, i)
                pas.loadAd(modRequest)
                put(i, pas)
            }
        }
    }

    /**
     * Clearing lets the next loadAd calls for this section build fresh views for every position.
     */
    fun clearSection(currentSectionName: String) {
        adViews[currentSectionName]?.clear()
    }

    private fun createAdListener(
        context: Context,
        padView: PublisherAdView,
        sectionName: String,
        position: Int
    ) = object : AdListener() {
        override fun onAdLoaded() {
            super.onAdLoaded()
            // Full width with wrapped height, centered horizontally, and the same dimension as top
            // and bottom margin; if resources are missing, the margin is 0.
            val layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
            layoutParams.topMargin =
                context.resources?.getDimension(R.dimen.common_32dp_dimen)?.toInt() ?: 0
            layoutParams.bottomMargin =
                context.resources?.getDimension(R.dimen.common_32dp_dimen)?.toInt() ?: 0
            padView.layoutParams = layoutParams
        }

        override fun onAdFailedToLoad(i: Int) {
            super.onAdFailedToLoad(i)
            // Writes null, not a removal, so the position stays recorded and is not loaded again.
            adViews[sectionName]?.put(position, null)
        }

        override fun onAdOpened() {
            Apptentive.engage(context, "view_ad")
        }
    }
}

package com.elnoro.phoenix.ema.view.advertisement

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.google.android.gms.ads.AdListener
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.services.api.config.model.response.Ads
import com.elnoro.phoenix.ema.util.common.isFragmentTablet
import com.elnoro.phoenix.ema.util.ui.AdsUtils

/**
 * The ad box under a story's content, loaded for the story's section once the content has been
 * rendered. It sits below the content, so the content height does not move it. A failed load
 * hides the box.
 */
class AdvertisementFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        FrameLayout(inflater.context)

    @Suppress("UNUSED_PARAMETER")
    fun setContent(news: News, ads: Ads, height: Int) {
        // Before onCreateView has run there is no view, so the call does nothing.
        val box = view as? FrameLayout ?: return
        // Each page load replaces the box's ad.
        box.removeAllViews()
        // A null enabled flag counts as disabled and hides the box.
        if (ads.enabled == true) {
            box.visibility = View.VISIBLE
            val adView = AdsUtils.createAdView(requireContext(), ads.admob?.tablet?.adUnitId,
                ads.admob?.phone?.adUnitId, isFragmentTablet(this))
            // Only a failed load hides the box; a later call with ads enabled makes it visible
            // again.
            adView.adListener = object : AdListener() {
                override fun onAdFailedToLoad(i: Int) {
                    box.visibility = View.GONE
                }
            }
            box.addView(adView)
            adView.loadAd(AdsUtils.createAdRequestBuilder(news.showsInSection, "story").build())
        } else {
            box.visibility = View.GONE
        }
    }
}

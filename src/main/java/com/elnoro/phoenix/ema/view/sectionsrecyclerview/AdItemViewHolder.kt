/*
 * Binds an AdItem row by taking a pre-built ad view from the shared AdViewCache, looked up by
 * section name and then by item position, and moving it into the row's container. If no cached
 * view is found, the container is hidden.
 */
package com.elnoro.phoenix.ema.view.sectionsrecyclerview

import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.elnoro.phoenix.ema.domain.AdItem
import com.elnoro.phoenix.ema.services.AdViewCache
import com.miamiherald.droid.dolphinsfball.R
import org.koin.core.KoinComponent
import org.koin.core.inject

class AdItemViewHolder(itemView: View, isHeader: Boolean = false) :
    SectionViewHolderBase<AdItem>(itemView, isHeader), KoinComponent {

    private val sectionAds by inject<AdViewCache>()

    override fun bind(item: AdItem) {
        val adLayout = itemView.findViewById<RelativeLayout>(R.id.adsSectionItemLayout)
        if (item.adsEnable == true) {
            val hashMapAdViewsList = sectionAds.adViews.get(item.currentSectionName)
            val adView = (hashMapAdViewsList?.get(item.position)) as ViewGroup?
            adView?.let {
                adLayout.removeAllViews()
                // An Android view can have only one parent, so the cached ad is first detached
                // from whichever row held it before; otherwise addView would throw.
                val parent: ViewGroup? = adView.parent as ViewGroup?
                parent?.removeView(adView)
                adLayout.addView(adView)
                adLayout.visibility = View.VISIBLE
            } ?: run {
                adLayout.visibility = View.GONE
            }
        }
    }

}

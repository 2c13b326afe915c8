/*
 * A LinearLayoutManager that reacts when scrolling settles and smooth-scrolls items to the center.
 * When scrolling stops, it re-enables the section listener's flags and asks the given fragment to
 * compute its scroll percentage at Home or Section page level. Smooth scrolling uses a scroller
 * that centers the target item instead of aligning it to the nearest edge.
 */
package com.elnoro.phoenix.ema.util.ui

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.elnoro.phoenix.ema.services.omniture.OmnitureService
import com.elnoro.phoenix.ema.view.fragment.HomeFragment
import com.elnoro.phoenix.ema.view.fragment.SectionFragment

class CenterLayoutManager(context: Context, private val sectionListener: SectionFragment.SectionFragmentListener, private val sectionFragment: Fragment?) : LinearLayoutManager(context) {

    override fun onScrollStateChanged(state: Int) {
        super.onScrollStateChanged(state)
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            sectionListener.enableFlags()

            // The when has no else branch, so a null fragment or any other type skips the
            // percentage step. HomeFragment is tested first.
            when (sectionFragment) {
                is HomeFragment -> sectionFragment.calculateScrollPercentage(OmnitureService.PageLevel.Home)
                is SectionFragment -> sectionFragment.calculateScrollPercentage(OmnitureService.PageLevel.Section)
            }
        }
    }

    private class CenterSmoothScroller(context: Context) : LinearSmoothScroller(context) {

        /**
         * The result is the offset from the view's center to the box's center; snapPreference is
         * ignored. For example, with a box of 0..1000 and a view of 100..300, the result is 500 -
         * 200 = 300, which moves the view 300 px so it is centered.
         */
        override fun calculateDtToFit(viewStart: Int, viewEnd: Int, boxStart: Int, boxEnd: Int, snapPreference: Int): Int =
                (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2)
    }

    /**
     * A new scroller is made for each call, and state is not used.
     */
    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        val scroller = CenterSmoothScroller(recyclerView.context).also {
            it.targetPosition = position
        }

        startSmoothScroll(scroller)
    }
}

/*
 * Maps a list of sections to pager pages. The page at homePosition gets a home fragment and every
 * other page gets a generic section fragment. It can also find a page's position from a section
 * name.
 */
package com.elnoro.phoenix.ema.view.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.elnoro.phoenix.ema.domain.HomeSection
import com.elnoro.phoenix.ema.domain.Section
import com.elnoro.phoenix.ema.view.fragment.BaseSectionFragment
import com.elnoro.phoenix.ema.view.fragment.HomeFragment

/**
 * A [FragmentStateAdapter] that returns a fragment corresponding to
 * one of the sections/tabs/pages. SectionPagerAdapter is constructed
 * with the supporting [FragmentActivity]
 */
class SectionsPagerAdapter(
        fragmentActivity: FragmentActivity,
        private var sectionsList: List<Section>,
        private val homePosition: Int
) : FragmentStateAdapter(fragmentActivity) {

    val unavailablePosition = -1

    override fun createFragment(position: Int): Fragment {
        // A position past the end of the list fails fast with an exception instead of returning a
        // fragment.
        val section = sectionsList.getOrNull(position) ?: throw IllegalStateException("Section shouldn't be null")
        return if (position == homePosition) {
            // The cast assumes the section at homePosition is a HomeSection; any other type throws
            // here.
            HomeFragment.getInstance(section as HomeSection)
        } else BaseSectionFragment.getInstance(section.sectionId.toString(), section.name.toString(), section.url)
    }

    override fun getItemCount(): Int = sectionsList.size

    fun getPositionAtSectionName(sectionName: String): Int {
        sectionsList.forEachIndexed { index, item ->
            val itemName = item.name ?: ""
            // Matching ignores case and returns the first hit, so with sections "News" then "news"
            // the name "NEWS" gives 0. A null section name is compared as empty.
            if (sectionName.equals(itemName, true)) return index
        }
        return unavailablePosition
    }
}

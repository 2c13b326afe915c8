/*
 * Gives a pager one photo page per lead item. Each page is a photo fragment that gets its item,
 * its one-based number and the total count.
 */
package com.elnoro.phoenix.ema.view.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.elnoro.phoenix.ema.services.api.commons.model.LeadItem
import com.elnoro.phoenix.ema.view.fragment.PhotoFragment

class PhotosPagerAdapter(
        fragmentManager: FragmentManager,
        private val captionsWithImage: List<LeadItem>
) : FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount() = captionsWithImage.size

    override fun getItem(position: Int): Fragment {
        // Position 2 in a 5-item list is shown as number 3 of 5.
        return PhotoFragment.getInstance(
                captionsWithImage[position],
                position + 1,
                captionsWithImage.size)
    }
}

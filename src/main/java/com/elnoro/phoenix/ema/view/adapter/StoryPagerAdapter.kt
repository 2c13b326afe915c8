/*
 * Pages through only the News entries of a mixed list of stories and ads, with one story fragment
 * per news item and a registry of the fragments that currently exist. Pager positions index the
 * filtered news list, but callers also use indexes into the full list. Two methods translate
 * between the two by matching title and section name, ignoring case. updateNewsList swaps both
 * lists together, and updateTimeStamps refreshes every registered fragment.
 */
package com.elnoro.phoenix.ema.view.adapter

import android.util.SparseArray
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.util.common.forEachNonNull
import com.elnoro.phoenix.ema.view.fragment.StoryDetailFragment

class StoryPagerAdapter(
    private var newsWithAdsList: List<Any>,
    private val sectionTitle: String,
    fragmentManager: FragmentManager
) : FragmentPagerAdapter(fragmentManager) {

    /**
     * Entries are added in instantiateItem and removed in destroyItem, so it holds only the
     * fragments the pager currently keeps.
     */
    private val registeredFragments = SparseArray<StoryDetailFragment>()
    var newsList: List<News> = newsWithAdsList.filterIsInstance<News>()

    /**
     * The last story has no next story, so it gets an empty title.
     */
    private fun getNextStoryTitle(index: Int) = newsList.getOrNull(index.plus(1))?.title ?: ""

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        registeredFragments.remove(position)
        super.destroyItem(container, position, obj)
    }

    override fun getCount() = newsList.size

    override fun getItem(position: Int): Fragment {
        return StoryDetailFragment.getInstance(
                sectionTitle,
                newsList[position],
                position,
                getNextStoryTitle(position)
        )
    }

    // Gets the position of the story from the index of that story
    // as set in the "newsWithAdsList".
    // Returns 0 if not found.
    fun getPositionOfStoryByIndexKey(key: Int): Int {
        var position = 0
        run {
            val storyAtKey = newsWithAdsList.getOrNull(key)
            // The loop does not stop at a match, so among duplicate stories the last one in
            // newsList wins. If the key points at an ad, position stays 0.
            for ((index, item) in newsList.withIndex()) {
                if (storyAtKey is News) {
                    if (storyAtKey.title.equals(item.title, true) && storyAtKey.sectionName.equals(item.sectionName, true)) {
                        position = index
                    }
                }
            }
        }
        return position
    }

    fun getRegisteredFragment(position: Int): StoryDetailFragment? {
        return registeredFragments.get(position, null)
    }

    // Gives the position of the story from the index of that story
    // as set in the "newsList"
    // Returns -1 if not found.
    fun getSectionListIndexByStoryPosition(position: Int): Int {
        var sectionListIndex = -1
        val story = newsList.getOrNull(position)
        newsWithAdsList.forEachIndexed { index, item ->
            run {
                // With a full list of story A, an ad, then story B, news position 1 maps to index
                // 2. The first match in the full list is returned.
                if (item is News && story?.title.equals(item.title, true) && story?.sectionName.equals(item.sectionName, true)) {
                    sectionListIndex = index
                    return sectionListIndex
                }
            }
        }
        return sectionListIndex
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val fragment = super.instantiateItem(container, position) as Fragment
        // This cast holds because getItem only ever creates StoryDetailFragment instances.
        registeredFragments.put(position, fragment as StoryDetailFragment)
        return fragment
    }

    fun updateNewsList(updatedList: List<Any>) {
        newsWithAdsList = updatedList
        newsList = updatedList.filterIsInstance<News>()
    }

    fun updateTimeStamps() {
        registeredFragments.forEachNonNull { it.updateTimestamp() }
    }
}

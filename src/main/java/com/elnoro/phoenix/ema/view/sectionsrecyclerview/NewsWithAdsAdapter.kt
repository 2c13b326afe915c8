/*
 * Backs a RecyclerView with a mixed list of news, ads, section headers and option rows, using each
 * layout resource id as the view type. onCreateViewHolder maps those ids back to holders, and
 * onBindViewHolder hands the raw item to the holder's bind. Sticky headers come from the nearest
 * preceding StickyHeaderItem, whose index doubles as the header id. updateSectionData replaces the
 * list wholesale, while selectNews changes it in place and keeps one News selected.
 */
package com.elnoro.phoenix.ema.view.sectionsrecyclerview

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import app.recyclerview.sticky.StickyHeaderAdapter
import arrow.core.Option
import com.elnoro.phoenix.ema.domain.AdItem
import com.elnoro.phoenix.ema.domain.MoreOptionsHeaderListItem
import com.elnoro.phoenix.ema.domain.MoreOptionsListItem
import com.elnoro.phoenix.ema.domain.MoreSectionItem
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.NewsType
import com.elnoro.phoenix.ema.domain.StickyHeaderItem
import com.elnoro.phoenix.ema.services.api.config.model.response.MarketTimezone
import com.elnoro.phoenix.ema.util.ui.NewsTypeUtils
import com.miamiherald.droid.dolphinsfball.R

class NewsWithAdsAdapter constructor(
    private var items: MutableList<Any>,
    private val marketTimezone: MarketTimezone?
) : StickyHeaderAdapter<SectionViewHolderBase<Any>, SectionViewHolderBase<Any>>() {

    /**
     * Clears isSelected on every News except the one at selectedIndex and refreshes each cleared
     * row; mapIndexed serves only as a loop, and its result is dropped.
     */
    private fun deselectOthers(selectedIndex: Int) {
        items.mapIndexed { index, obj ->
            if (obj is News && index != selectedIndex) {
                obj.isSelected = false
                notifyItemChanged(index)
            }
        }
    }

    override fun onBindViewHolder(holder: SectionViewHolderBase<Any>, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount() = items.size

    /**
     * Layout ids double as view types, so onCreateViewHolder must switch on the same ids; an
     * unmatched item yields -1, which lands in that method's fallback branch.
     */
    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        if (item is News) {
            return if (item.isImageOrVideoType(item.newsType)) R.layout.section_item_image
            else R.layout.section_item
        }
        return when (item) {
            is AdItem -> R.layout.ad_item
            is MoreSectionItem -> R.layout.simple_item
            is StickyHeaderItem -> R.layout.simple_sticky_item
            is MoreOptionsListItem -> R.layout.more_options_item
            is MoreOptionsHeaderListItem -> R.layout.more_options_header_item
            else -> -1

        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SectionViewHolderBase<Any> {
        val inflater = LayoutInflater.from(parent.context)
        // Each cast to RelativeLayout, FrameLayout or CardView must match the root view of the
        // inflated layout, or inflation fails with a ClassCastException.
        return when (viewType) {
            R.layout.ad_item -> AdItemViewHolder(
                inflater.inflate(
                    R.layout.ad_item,
                    parent,
                    false
                ) as RelativeLayout
            )
            R.layout.more_options_header_item -> {
                SectionHeaderViewHolder(
                    inflater.inflate(
                        R.layout.more_options_header_item,
                        parent,
                        false
                    ) as FrameLayout
                )
            }
            R.layout.more_options_item -> {
                SectionHeaderViewHolder(
                    inflater.inflate(
                        R.layout.more_options_item,
                        parent,
                        false
                    ) as FrameLayout
                )
            }
            R.layout.section_item -> {
                StoryViewHolder(
                    inflater.inflate(
                        R.layout.section_item,
                        parent,
                        false
                    ) as CardView, marketTimezone
                )
            }

            R.layout.section_item_image -> {
                LeadStoryViewHolder(
                    inflater.inflate(
                        R.layout.section_item_image,
                        parent,
                        false
                    ) as CardView, marketTimezone
                )
            }
            R.layout.simple_item -> {
                SectionHeaderViewHolder(inflater.inflate(R.layout.simple_item, parent, false) as CardView)
            }

            R.layout.simple_sticky_item -> {
                SectionHeaderViewHolder(
                    inflater.inflate(
                        R.layout.simple_sticky_item,
                        parent,
                        false
                    ) as CardView
                )
            }
            else -> {
                // Unknown view types fall back to a plain story cell.
                StoryViewHolder(inflater.inflate(R.layout.section_item, parent, false) as CardView,marketTimezone)
            }
        } as SectionViewHolderBase<Any>
    }

    /**
     * Scans the whole list and keeps the last StickyHeaderItem index not after position. For
     * example, headers at 0 and 5 give 0 for position 3 and 5 for position 7; a position before
     * any header gets NO_POSITION.
     */
    private fun findStickyHeaderPosition(position: Int): Int {
        var stickyHeaderPosition = RecyclerView.NO_POSITION
        // Adapter Type Check for StickyHeaderItem classes.
        items.mapIndexed { index, obj ->
            if (obj is StickyHeaderItem && position >= index) {
                stickyHeaderPosition = index
            }
        }
        return stickyHeaderPosition
    }

    fun getItems(): List<Any> {
        return items
    }

    fun updateSectionData(
        listOfSectionData: List<Any>

    ) {
        // An empty list is ignored, so the previous items stay on screen instead of being cleared.
        if (listOfSectionData.isNotEmpty()) {
            // Only the first News in the new data has its cell type adjusted before the data is
            // copied into items.
            Option.fromNullable(listOfSectionData.firstOrNull { it is News }).map { first ->
                val firstNewsItem = first as News
                updateNewsCellType(firstNewsItem)
            }
            items.clear()
            items.addAll(listOfSectionData)
            notifyDataSetChanged()
        }
    }

    /**
     * Top-story and media types are left unchanged; any other type becomes IMAGE_STORY_CELL when
     * the thumbnail is non-empty, and SIMPLE_STORY_CELL when it is empty.
     */
    private fun updateNewsCellType(news: News) {
        if (news.newsType != NewsType.TOP_STORY_CELL && !NewsTypeUtils.isMediaStoryType(news.newsType)) {
            if (news.thumbnail.isNotEmpty()) {
                news.newsType = NewsType.IMAGE_STORY_CELL
            } else {
                news.newsType = NewsType.SIMPLE_STORY_CELL
            }
        }
    }

    /**
     * Deselects every other News, marks this one, and writes it into index, replacing whatever
     * item was there.
     */
    fun selectNews(selectedNews: News, index: Int) {
        if (items.isEmpty()) return
        deselectOthers(index)
        selectedNews.isSelected = true
        items.set(index, selectedNews)
        notifyItemChanged(index)
    }

    /**
     * Every header holder is built from the sticky-item layout through createViewHolder, which
     * routes to onCreateViewHolder.
     */
    override fun onCreateHeaderViewHolder(parent: ViewGroup) =
        createViewHolder(parent, R.layout.simple_sticky_item)

    override fun onBindHeaderViewHolder(holder: SectionViewHolderBase<Any>?, position: Int) {
        (holder)?.bind(items.get(position))
    }

    /**
     * The header id is the adapter index of the owning sticky header, so rows under the same
     * header share an id.
     */
    override fun getHeaderId(pos: Int): Int = findStickyHeaderPosition(pos)
}

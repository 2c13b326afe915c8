/*
 * Binds a news item into the large lead card of a section list. It sets the timestamp, background
 * image, selection colors, per-type overlay icons and card height, then the headline and topic
 * with white-text icons. bind stores the item first because applyDefaultStyle reads it, so neither
 * style method may run before the first bind. Both style methods are public and can be called
 * again to restyle the card. Each one sets both container backgrounds and both text colors it
 * uses, because the view is recycled across items.
 */
package com.elnoro.phoenix.ema.view.sectionsrecyclerview

import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.elnoro.phoenix.ema.ResourceIds
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.domain.NewsType
import com.elnoro.phoenix.ema.services.api.config.model.response.MarketTimezone
import com.elnoro.phoenix.ema.util.common.TimeUtils
import com.elnoro.phoenix.ema.util.common.isContextTablet
import com.elnoro.phoenix.ema.util.ui.ImageProvider
import com.elnoro.phoenix.ema.util.ui.ImageRequest
import com.miamiherald.droid.dolphinsfball.R

import java.util.Date

/**
 * marketTimezone may be null and is passed to the time formatter unchanged.
 */
internal class LeadStoryViewHolder(itemView: CardView, private val marketTimezone: MarketTimezone?) :
    SectionViewHolderBase<News>(itemView) {
    /**
     * Set on each bind. Reading it before the first bind throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var itemNews: News
    private fun updateSelectionStyle(news: News) {
        if (news.isSelected) {
            applySelectedStyle(itemView, itemView.context)
        } else {
            applyDefaultStyle(itemView, itemView.context)
        }
    }

    override fun bind(item: News) {
        this.itemNews = item
        // Each bind measures age against the current clock, so the relative time shown only
        // changes when the row is bound again.
        val currentTime = Date(System.currentTimeMillis())
        itemView.findViewById<TextView>(ResourceIds.timestampLead).text =
            TimeUtils.getTimeAgoInZone(
                itemNews.modifiedDate as Int,
                currentTime,
                marketTimezone,
                itemView.context
            )
        loadBackgroundImage(itemView, itemNews.thumbnail)
        // Runs after itemNews is assigned, because the default style branches on the item's type
        // and subscriber flag.
        updateSelectionStyle(item)
        // The play and photo overlay icons are set visible or gone by type, because a recycled
        // card may still show icons from its previous story.
        when (itemNews.newsType) {
            NewsType.TOP_STORY_CELL -> {
                // Top story cards take their own fixed height. The check below excludes them, so
                // this height is kept.
                itemView.layoutParams.height = itemView.context.resources
                    .getDimension(R.dimen.top_story_cell_height)
                    .toInt()
                val playVideoImage = itemView.findViewById<ImageView>(ResourceIds.playVideoImage)
                playVideoImage.visibility = View.GONE
            }
            NewsType.VIDEO_STORY_CELL -> {
                val playVideoImage = itemView.findViewById<ImageView>(ResourceIds.playVideoImage)
                playVideoImage.visibility = View.VISIBLE
                itemView.findViewById<ImageView>(ResourceIds.photoImage).visibility = View.GONE
            }
            NewsType.PHOTOS_STORY_CELL -> {
                val photoImage = itemView.findViewById<ImageView>(ResourceIds.photoImage)
                photoImage.visibility = View.VISIBLE
                itemView.findViewById<ImageView>(ResourceIds.playVideoImage).visibility = View.GONE
            }
            else -> {
                val videoImage = itemView.findViewById<ImageView>(ResourceIds.playVideoImage)
                videoImage.visibility = View.GONE
                val photoImage = itemView.findViewById<ImageView>(ResourceIds.photoImage)
                photoImage.visibility = View.GONE
            }
        }
        // Other image or video types get the lead height. For any remaining type the height is not
        // touched here.
        if (itemNews.newsType != NewsType.TOP_STORY_CELL && itemNews.isImageOrVideoType(itemNews.newsType)) {
            itemView.layoutParams.height =
                itemView.context.resources.getDimension(R.dimen.lead_item_height).toInt()
        }
        val headline = itemView.findViewById<TextView>(ResourceIds.headLineLead)
        val topic = itemView.findViewById<TextView>(ResourceIds.topicLead)
        // true selects the icon variants meant for white text.
        HeadlineFormatter.bindHeadlineAndTopic(itemNews, headline, topic, true)
    }

    /**
     * Highlights the card with the selected background drawable, a scrim color on the image
     * container, and royal blue topic and timestamp text.
     */
    fun applySelectedStyle(itemView: View, context: Context) {
        val constraintContainer =
            itemView.findViewById<ConstraintLayout>(ResourceIds.constraintContainerLead)
        constraintContainer.setBackgroundResource(R.drawable.story_cell_selected_background_lead)
        val container = itemView.findViewById<RelativeLayout>(ResourceIds.relativeContainer)
        container.setBackgroundColor(ContextCompat.getColor(context, R.color.royalBlueScrim))
        itemView.findViewById<TextView>(ResourceIds.topicLead)
            .setTextColor(ContextCompat.getColor(context, R.color.royalBlue))
        itemView.findViewById<TextView>(ResourceIds.timestampLead)
            .setTextColor(ContextCompat.getColor(context, R.color.royalBlue))
        // On a phone in landscape, the background set above is replaced with a landscape drawable.
        // Tablets keep the default selected drawable in either orientation.
        if (!context.isContextTablet) {
            val orientation = context.resources.configuration.orientation
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                val constraintContainerLead =
                    itemView.findViewById<ConstraintLayout>(ResourceIds.constraintContainerLead)
                constraintContainerLead.setBackgroundResource(R.drawable.story_cell_selected_background_lead_landscape)
            }
        }
    }

    /**
     * Top story cards get a solid black background and a transparent image container. Other cards
     * get a transparent background with the gradient drawn over the image.
     */
    fun applyDefaultStyle(itemView: View, context: Context) {
        if (itemNews.newsType == NewsType.TOP_STORY_CELL) {
            itemView.findViewById<ConstraintLayout>(ResourceIds.constraintContainerLead)
                .setBackgroundColor(ContextCompat.getColor(context, R.color.black))
            val container = itemView.findViewById<RelativeLayout>(ResourceIds.relativeContainer)
            container.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
            itemView.findViewById<TextView>(ResourceIds.topicLead)
                .setTextColor(ContextCompat.getColor(context, R.color.royalBlue))
            itemView.findViewById<TextView>(ResourceIds.timestampLead)
                .setTextColor(ContextCompat.getColor(context, R.color.royalBlue))
        } else {
            // Subscriber-only stories keep royal blue topic and timestamp text even when
            // unselected, while other stories turn gray.
            if (itemNews.isSubscriberOnly) {
                itemView.findViewById<TextView>(ResourceIds.topicLead)
                    .setTextColor(ContextCompat.getColor(context, R.color.royalBlue))
                itemView.findViewById<TextView>(ResourceIds.timestampLead)
                    .setTextColor(ContextCompat.getColor(context, R.color.royalBlue))
            } else {
                itemView.findViewById<TextView>(ResourceIds.topicLead)
                    .setTextColor(ContextCompat.getColor(context, R.color.gray))
                itemView.findViewById<TextView>(ResourceIds.timestampLead)
                    .setTextColor(ContextCompat.getColor(context, R.color.gray))
            }
            itemView.findViewById<ConstraintLayout>(ResourceIds.constraintContainerLead)
                .setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent))
            itemView.findViewById<RelativeLayout>(ResourceIds.relativeContainer)
                .setBackgroundResource(R.drawable.gradient_rectangle)
        }
    }

    private fun loadBackgroundImage(itemViewLead: View, imgURL: String?) {
        // A missing thumbnail still produces an image request, with the url replaced by an empty
        // string.
        val imageUrl = imgURL ?: ""
        // The second lookup runs on the found image view, which matches its own id
        val imageView =
            itemViewLead.findViewById<ImageView>(ResourceIds.backgroundImage)
                .findViewById<ImageView>(ResourceIds.backgroundImage)

        ImageProvider.load(
            ImageRequest(imageUrl, imageView)
        )
    }
}

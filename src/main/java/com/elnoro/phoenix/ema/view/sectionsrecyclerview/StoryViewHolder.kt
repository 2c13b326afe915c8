/*
 * Binds a news item into a regular story row of a section list. It sets the selection colors
 * first, then the timestamp when a market timezone is known, then the headline and topic. The item
 * is stored before styling because applyDefaultStyle reads its subscriber flag. Both style methods
 * also rebind the headline and topic. Each passes the white-text flag that matches the headline
 * color it just set, so the lock icon is chosen along with the colors.
 */
package com.elnoro.phoenix.ema.view.sectionsrecyclerview

import android.content.Context
import android.content.res.Configuration
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.brightcove.player.R
import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.ResourceIds
import com.elnoro.phoenix.ema.domain.News
import com.elnoro.phoenix.ema.services.api.config.model.response.MarketTimezone
import com.elnoro.phoenix.ema.util.common.TimeUtils
import com.elnoro.phoenix.ema.util.common.isContextTablet

import java.util.Date

internal class StoryViewHolder(itemView: View, private val marketTimezone: MarketTimezone?) :
    SectionViewHolderBase<News>(itemView) {
    private lateinit var itemNews: News

    /**
     * Chooses the style from the item's isSelected flag. Both branches also set the headline and
     * topic.
     */
    private fun updateSelectionStyle(news: News) {
        if (news.isSelected) {
            applySelectedStyle(itemView, itemView.context)
        } else {
            applyDefaultStyle(itemView, itemView.context)
        }
    }

    override fun bind(item: News) {
        this.itemNews = item
        updateSelectionStyle(item)
        val currentTime = Date(System.currentTimeMillis())
        // Without a market timezone the timestamp text is not set, so the view keeps whatever it
        // already showed. The formatting uses the application context rather than the row's
        // context.
        if (marketTimezone != null) {
            itemView.findViewById<TextView>(ResourceIds.timestamp).text =
                TimeUtils.getTimeAgoInZone(
                    item.modifiedDate as Int,
                    currentTime,
                    marketTimezone,
                    PhoenixApplication.appContext
                )
        }
        val headLine = itemView.findViewById<TextView>(ResourceIds.headLine)
        val topic = itemView.findViewById<TextView>(ResourceIds.topic)
        // false picks the icon variants meant for dark text.
        HeadlineFormatter.bindHeadlineAndTopic(itemNews, headLine, topic, false)
    }

    fun applySelectedStyle(itemView: View, context: Context) {
        // Unqualified R in this file is the imported Brightcove player R, so this white, and the
        // white background in the default style, come from that library. The app's own resources
        // are written with their full package.
        itemView.findViewById<TextView>(ResourceIds.headLine).setTextColor(ContextCompat.getColor(context, R.color.white))
        itemView.findViewById<TextView>(ResourceIds.topic).setTextColor(ContextCompat.getColor(context, com.miamiherald.droid.dolphinsfball.R.color.royalBlue))
        itemView.findViewById<TextView>(ResourceIds.timestamp).setTextColor(ContextCompat.getColor(context, com.miamiherald.droid.dolphinsfball.R.color.royalBlue))
        val constraintContainer = itemView.findViewById<ConstraintLayout>(ResourceIds.constraintContainer)
        constraintContainer.setBackgroundResource(com.miamiherald.droid.dolphinsfball.R.drawable.story_cell_selected_background)
        // Phones in landscape replace the selected background with a landscape drawable. Tablets
        // keep the default selected drawable.
        if (!context.isContextTablet) {
            val orientation = context.resources.configuration.orientation
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                itemView.findViewById<ConstraintLayout>(ResourceIds.constraintContainer).setBackgroundResource(
                    com.miamiherald.droid.dolphinsfball.R.drawable.story_cell_selected_background_landscape
                )
            }
        }
        val headline = itemView.findViewById<TextView>(ResourceIds.headLine)
        val topic = itemView.findViewById<TextView>(ResourceIds.topic)
        HeadlineFormatter.bindHeadlineAndTopic(itemNews, headline, topic, true)
    }

    fun applyDefaultStyle(itemView: View, context: Context) {
        itemView.findViewById<ConstraintLayout>(ResourceIds.constraintContainer)
            .setBackgroundResource(R.color.white)
        itemView.findViewById<TextView>(ResourceIds.headLine).setTextColor(ContextCompat.getColor(context, com.miamiherald.droid.dolphinsfball.R.color.black))
        // Subscriber-only stories use navy topic and timestamp text, and other stories use gray.
        if (itemNews.isSubscriberOnly) {
            itemView.findViewById<TextView>(ResourceIds.topic).setTextColor(ContextCompat.getColor(context, com.miamiherald.droid.dolphinsfball.R.color.navy))
            itemView.findViewById<TextView>(ResourceIds.timestamp).setTextColor(ContextCompat.getColor(context, com.miamiherald.droid.dolphinsfball.R.color.navy))
        } else {
            itemView.findViewById<TextView>(ResourceIds.topic).setTextColor(ContextCompat.getColor(context, com.miamiherald.droid.dolphinsfball.R.color.gray))
            itemView.findViewById<TextView>(ResourceIds.timestamp).setTextColor(ContextCompat.getColor(context, com.miamiherald.droid.dolphinsfball.R.color.gray))
        }
        val headline = itemView.findViewById<TextView>(ResourceIds.headLine)
        val topic = itemView.findViewById<TextView>(ResourceIds.topic)
        HeadlineFormatter.bindHeadlineAndTopic(itemNews, headline, topic, false)
    }

}

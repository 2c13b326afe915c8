/*
 * Renders the section heading rows on listing pages by restyling one shared layout for each bound
 * item. bind writes the title and then picks a style by item type: a right-aligned blue link with
 * a chevron for MoreSectionItem, or, for StickyHeaderItem, either the raised first-header look or
 * the padded standard look. Each style finds the headline TextView and the title CardView through
 * ResourceIds and takes its colours and sizes from the application context.
 */
package com.elnoro.phoenix.ema.view.sectionsrecyclerview

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.elnoro.phoenix.ema.PhoenixApplication
import com.elnoro.phoenix.ema.ResourceIds
import com.elnoro.phoenix.ema.domain.MoreSectionItem
import com.elnoro.phoenix.ema.domain.SimpleItem
import com.elnoro.phoenix.ema.domain.StickyHeaderItem
import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.miamiherald.droid.dolphinsfball.R

/**
 * This member is responsible with rendering the headings from listing pages
 * @param view the interface android layout.
 */

class SectionHeaderViewHolder(view: View,small:Boolean = false) : SectionViewHolderBase<SimpleItem>(view,small) {
    /**
     * Elevation used by the more-section and standard styles. Nothing here changes it from 0, so
     * those cards stay flat, while the first sticky header uses card_elevation_title instead.
     */
    private var cardElevation = 0f

    /**
     * Shows the header as a link: a chevron on the end side, blue END-aligned text, and a
     * transparent card so that only the text and icon show.
     */
    private fun styleMoreSectionHeader (view: View, context: Context) {
        view.findViewById<CardView>(ResourceIds.cardViewTitle).cardElevation = this.cardElevation
        val icon =  ContextCompat.getDrawable(context, R.drawable.ic_chevron_right_blue_24dp)
        view.findViewById<TextView>(ResourceIds.headLine).setCompoundDrawablesRelativeWithIntrinsicBounds(null,null,icon,null)
        view.findViewById<TextView>(ResourceIds.headLine).setTextColor( ContextCompat.getColor(context, R.color.blue))
        view.findViewById<TextView>(ResourceIds.headLine).gravity = (Gravity.END)
        view.findViewById<CardView>(ResourceIds.cardViewTitle).setCardBackgroundColor( ContextCompat.getColor(context, android.R.color.transparent))
    }

    private fun styleStandardHeader (view: View, context: Context) {
        view.findViewById<TextView>(ResourceIds.headLine).setTextColor( ContextCompat.getColor(context, R.color.gray))
        view.findViewById<CardView>(ResourceIds.cardViewTitle).cardElevation = this.cardElevation
        // The row's top padding and the headline's bottom margin both use common_8dp_dimen. The
        // margin is set only when the headline's params are ConstraintLayout params; otherwise the
        // safe cast yields null and that step is skipped.
        view.setPadding(0,AndroidCommons.dimenPx(R.dimen.common_8dp_dimen,context),0,0)
        (view.findViewById<TextView>(ResourceIds.headLine).layoutParams as? ConstraintLayout.LayoutParams)?.bottomMargin = AndroidCommons.dimenPx(R.dimen.common_8dp_dimen,context)
    }

    override fun bind(item: SimpleItem) {
        itemView.findViewById<TextView>(ResourceIds.headLine).text = item.title.toString()
        // The MoreSectionItem check runs first, so its style wins. Items of any other type only
        // get their title.
        if (item is MoreSectionItem) {
            styleMoreSectionHeader(itemView, PhoenixApplication.appContext)
        } else if (item is StickyHeaderItem) {

            // Restores START gravity and clears the drawables, which undoes what
            // styleMoreSectionHeader sets in case this view showed a MoreSectionItem earlier.
            itemView.findViewById<TextView>(ResourceIds.headLine).gravity = (Gravity.START)
            itemView.findViewById<TextView>(ResourceIds.headLine).setCompoundDrawables(null,null,null,null)
            itemView.findViewById<CardView>(ResourceIds.cardViewTitle).setCardBackgroundColor( ContextCompat.getColor(PhoenixApplication.appContext, android.R.color.white))
            if (item.first) {
                styleFirstStickyHeader(itemView, PhoenixApplication.appContext)
            } else {
                styleStandardHeader(itemView, PhoenixApplication.appContext)
            }
        }

        itemView.invalidate()

    }

    /**
     * Gives the first sticky header a flush, raised look. It zeroes the top and bottom margins
     * when the row has FrameLayout params, makes the card white with card_elevation_title
     * elevation, makes the text dark gray and gives the headline a 16dp bottom margin.
     */
    private fun styleFirstStickyHeader(view: View, context: Context) {
        (view.layoutParams as? FrameLayout.LayoutParams)?.topMargin= AndroidCommons.dimenPx(R.dimen.common_0dp_dimen, context)
        (view.layoutParams as? FrameLayout.LayoutParams)?.bottomMargin= AndroidCommons.dimenPx(R.dimen.common_0dp_dimen, context)
        view.findViewById<CardView>(ResourceIds.cardViewTitle).setCardBackgroundColor( ContextCompat.getColor(context, com.brightcove.player.R.color.white))
        view.findViewById<CardView>(ResourceIds.cardViewTitle).cardElevation = AndroidCommons.dimenPx(R.dimen.card_elevation_title, context).toFloat()
        view.findViewById<TextView>(ResourceIds.headLine).setTextColor( ContextCompat.getColor(context,
                R.color.darkGray))
        (view.findViewById<TextView>(ResourceIds.headLine).layoutParams as? ConstraintLayout.LayoutParams)?.bottomMargin = AndroidCommons.dimenPx(R.dimen.common_16dp_dimen,context)
    }

}

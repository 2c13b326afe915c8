/*
 * Fills a story's headline and topic views, marking subscriber-only stories by prefixing the
 * headline with a lock or unlock icon span and replacing the topic with a fixed subscriber-only
 * label. Both story view holders call it after setting colors. They pass whether the text is
 * white, and that flag picks the icon variant.
 */
package com.elnoro.phoenix.ema.view.sectionsrecyclerview

import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.DynamicDrawableSpan
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.elnoro.phoenix.ema.domain.News
import com.miamiherald.droid.dolphinsfball.R

object HeadlineFormatter {
    fun bindHeadlineAndTopic(
        news: News,
        headlineTextView: TextView,
        topicTextView: TextView,
        usesWhiteText: Boolean
    ) {
        if (news.isSubscriberOnly) {

            // White text takes the light lock or the on-dark unlock icon, and dark text takes the
            // dark lock or the on-light unlock icon. The headline is replaced only when a drawable
            // is obtained.
            val sublockDrawable: Drawable? =
                if (news.isLockClosed) {
                    val resourceId = (if (usesWhiteText) R.drawable.ic_sublock_light else R.drawable.ic_sublock_dark)
                    ContextCompat.getDrawable(headlineTextView.context, resourceId)
                } else {
                    val resourceId = (if (usesWhiteText) R.drawable.ic_subunlock_on_dark else R.drawable.ic_subunlock_on_light)
                    ContextCompat.getDrawable(headlineTextView.context, resourceId)
                }

            sublockDrawable?.let { unNullDrawable ->
                unNullDrawable.setBounds(0, headlineTextView.resources.getDimensionPixelSize(R.dimen.story_list_story_headline_line_offset), unNullDrawable.intrinsicWidth, unNullDrawable.intrinsicHeight + headlineTextView.resources.getDimensionPixelSize(R.dimen.story_list_story_headline_line_offset))
                // The icon span replaces only the first of the three leading spaces, so two spaces
                // remain as a gap before the title.
                val formattedString = String.format("   %s", news.title)

                val spannableString = SpannableString(formattedString)
                unNullDrawable.let {
                    val imagespan = DrawableSpan(unNullDrawable, DynamicDrawableSpan.ALIGN_BASELINE)
                    spannableString.setSpan(imagespan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                }

                headlineTextView.setText(spannableString)
            }

            topicTextView.text = headlineTextView.resources.getString(R.string.topic_subscriber_only)
        } else {
            headlineTextView.text = news.title
            topicTextView.text = news.topic
        }
    }
}

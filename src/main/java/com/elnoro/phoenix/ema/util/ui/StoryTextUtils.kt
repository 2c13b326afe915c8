/*
 * Builds story titles and text colour from a StoryItem's lock and read flags: subscriber-only
 * titles get a lock icon, picked from four drawables, drawn as an image span before the text; read
 * stories are gray, unread navy.
 */
package com.elnoro.phoenix.ema.util.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.elnoro.phoenix.ema.view.fragment.StoryItem
import com.elnoro.phoenix.ema.view.sectionsrecyclerview.DrawableSpan
import com.miamiherald.droid.dolphinsfball.R

fun StoryItem.getLockDrawable(context: Context) =
  ContextCompat.getDrawable(
    context,
    if (isLockClosed && read) {
      R.drawable.ic_sublock_light
    } else if (isLockClosed && !read) {
      R.drawable.ic_sublock_dark
    } else if (!isLockClosed && read) {
      R.drawable.ic_subunlock_on_dark
    } else {
      R.drawable.ic_subunlock_on_light
    }
  )

/**
 * Returns the text without setting it on the view.
 */
fun StoryItem.setSubscriberOnlyTitle(context: TextView) =
  if (isSubscriberOnly) context.setDrawableText(getLockDrawable(context.context), story.title) else SpannableString(story.title)

fun StoryItem.getStoryReadColor(textView: TextView) =
  ContextCompat.getColor(
    textView.context,
    when (read) {
      true -> R.color.gray
      false -> R.color.navy
    }
  )

/**
 * A 24x24 icon with a 4px offset gets bounds (0, 4, 24, 28), moving it down without resizing it; a
 * null drawable yields plain text.
 */
fun TextView.setDrawableText(drawable: Drawable?, text: String): SpannableString =
  (
    drawable?.injectDrawableInTextView(
      0,
      resources.getDimensionPixelSize(R.dimen.story_list_story_headline_line_offset),
      drawable.intrinsicWidth,
      drawable.intrinsicHeight + (resources.getDimensionPixelSize(R.dimen.story_list_story_headline_line_offset)),
      text
    )
    ) ?: SpannableString(text)

fun Drawable.injectDrawableInTextView(left: Int, top: Int, right: Int, bottom: Int, text: String): SpannableString {
  setBounds(left, top, right, bottom)
  // The span draws the icon over the first of three leading spaces; the other two separate it from
  // the title.
  return SpannableString(String.format("   %s", text)).apply {
    setSpan(DrawableSpan(this@injectDrawableInTextView, 1), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
  }
}

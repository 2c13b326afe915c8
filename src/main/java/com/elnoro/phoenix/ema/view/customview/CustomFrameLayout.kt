/*
 * A FrameLayout that reports its own visibility changes to registered listeners and ignores
 * changes reported for its ancestors.
 */
package com.elnoro.phoenix.ema.view.customview

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class CustomFrameLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): FrameLayout(context, attrs, defStyleAttr) {

    interface OnVisibilityChangedListener {
        fun visibilityChanged(visibility: Int)
    }

    /**
     * Holds each listener at most once; add and remove check membership first, so repeated calls
     * do nothing.
     */
    private val listeners = mutableListOf<OnVisibilityChangedListener>()

    fun addVisibilityListener(listener: OnVisibilityChangedListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun removeVisibilityListener(listener: OnVisibilityChangedListener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener)
        }
    }

    override fun onVisibilityChanged(view: View, visibility: Int) {
        super.onVisibilityChanged(view, visibility)
        // The framework also calls this when an ancestor's visibility changes; this check passes
        // on only changes to this layout's own visibility value.
        if (view == this) {
            listeners.forEach { it.visibilityChanged(visibility) }
        }
    }
}

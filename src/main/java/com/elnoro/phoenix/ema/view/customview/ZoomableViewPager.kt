/*
 * A ViewPager whose touch interception turns an IllegalArgumentException into "not intercepted,"
 * so the event goes on to child views instead of crashing.
 */
package com.elnoro.phoenix.ema.view.customview

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class ZoomableViewPager : ViewPager {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {

    // An IllegalArgumentException from the pager is treated as "not intercepted"
        try {
            return super.onInterceptTouchEvent(ev)
        } catch (e: IllegalArgumentException) {

        }

        // Reached only when the super call threw.
        return false
    }
}

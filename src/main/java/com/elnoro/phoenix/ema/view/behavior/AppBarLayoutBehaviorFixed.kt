/*
 * Extends the material AppBarLayout.Behavior so that a fling carried on by momentum stops once the
 * app bar reaches either end of its travel. Both nested-scroll callbacks first let the base
 * behavior move the bar, then pass a vertical delta to stopFlingAtEdge. That method reads the
 * updated offset and ends the non-touch nested scroll on the scrolling child.
 */
package com.elnoro.phoenix.ema.view.behavior

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import com.google.android.material.appbar.AppBarLayout

class AppBarLayoutBehaviorFixed : AppBarLayout.Behavior {

    constructor() : super()

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        abl: AppBarLayout,
        target: View,
        dxConsumed: Int,
        dyConsumed: Int,
        dxUnconsumed: Int,
        dyUnconsumed: Int,
        type: Int
    ) {
        super.onNestedScroll(
            coordinatorLayout,
            abl,
            target,
            dxConsumed,
            dyConsumed,
            dxUnconsumed,
            dyUnconsumed,
            type
        )

        // Passes dyUnconsumed, the part of the scroll the target view did not use itself, after
        // super has applied its own handling.
        stopFlingAtEdge(
            dyUnconsumed,
            abl,
            target,
            type
        )
    }

    override fun onNestedPreScroll(
        coordinatorLayout: CoordinatorLayout,
        abl: AppBarLayout,
        target: View,
        dx: Int,
        dy: Int,
        consumed: IntArray,
        type: Int
    ) {
        super.onNestedPreScroll(
            coordinatorLayout,
            abl,
            target,
            dx,
            dy,
            consumed,
            type
        )

        // Runs after super, so topAndBottomOffset already reflects any offset the base class
        // applied for this pre-scroll.
        stopFlingAtEdge(
            dy,
            abl,
            target,
            type
        )
    }

    private fun stopFlingAtEdge(
        dy: Int,
        abl: AppBarLayout,
        target: View,
        type: Int
    ) {
        // Only momentum scrolling is stopped; touch-driven drags are left alone.
        if (type == ViewCompat.TYPE_NON_TOUCH) {
            val topAndBottomOffset = topAndBottomOffset
            // Offset 0 means fully expanded and -totalScrollRange means fully collapsed. With a
            // range of 200, dy > 0 at offset -200 or dy < 0 at offset 0 means the fling pushes
            // past an edge.
            if ((dy < 0 && topAndBottomOffset == 0) ||
                (dy > 0 && topAndBottomOffset == -abl.totalScrollRange)
            ) {

                ViewCompat.stopNestedScroll(
                    target,
                    ViewCompat.TYPE_NON_TOUCH
                )
            }
        }
    }
}

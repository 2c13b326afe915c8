/*
 * Turns touch events on a RecyclerView into tap and long-press callbacks that carry the touched
 * child view and its adapter position. Each intercepted event over a child goes to a gesture
 * detector. A finished single tap fires onClick from the intercept path, and a long press fires
 * onLongClick from the detector's own callback.
 */
package com.elnoro.phoenix.ema.view.adapter

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class RecyclerTouchListener(
        context: Context,
        recyclerView: RecyclerView,
        var clickListener: ClickListener
) : RecyclerView.OnItemTouchListener {

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent) = true

        override fun onLongPress(e: MotionEvent) {
            recyclerView.findChildViewUnder(e.x, e.y)?.let {
                clickListener.onLongClick(it, recyclerView.getChildAdapterPosition(it))
            }
        }
    })

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        rv.findChildViewUnder(e.x, e.y)?.let {
            if (gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(it, rv.getChildAdapterPosition(it))
            }
        }
        // Returning false means the listener never takes over the gesture, so the list still
        // scrolls and its children still get their touches.
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

    interface ClickListener {
        fun onClick(view: View, position: Int)
        fun onLongClick(view: View, position: Int)
    }
}

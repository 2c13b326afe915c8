package com.elnoro.phoenix.ema.view.sectionsrecyclerview

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan
import java.lang.ref.WeakReference

// Image span that adjusts the line's font metrics so the drawable's full height fits in the line
class DrawableSpan(drawable : Drawable, verticalAlignment : Int = ALIGN_BOTTOM) : ImageSpan(drawable, verticalAlignment) {

    /**
     * Kept across getSize calls and reused when the image is shorter than the text.
     */
    private var savedDescent = 0
    private var savedExtraHeight = 0

    /**
     * This is a weak reference so the drawable can be collected; it is fetched again through
     * getDrawable once cleared.
     */
    private var cachedDrawable: WeakReference<Drawable>? = null

    private fun resolveDrawable(): Drawable {
        var drawable = cachedDrawable?.get()
        if (drawable == null) {
            drawable = getDrawable()
            cachedDrawable = WeakReference(drawable)
        }
        return drawable!!
    }

    override fun draw(
        canvas: Canvas, text: CharSequence, start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int, paint: Paint
    ) {
        val drawable = getDrawable()
        drawable.draw(canvas)
    }

    override fun getSize(
        paint: Paint, text: CharSequence,
        start: Int, end: Int, fm: Paint.FontMetricsInt?
    ): Int {
        val drawable = resolveDrawable()
        val drawableBounds = drawable.getBounds()
        if (fm != null) {
            val imageH = drawableBounds.bottom
            val paintH = fm.descent - fm.ascent
            // For example, with ascent -20, descent 5 and an image height of 35, the extra height
            // is 10. Descent becomes 10 and ascent becomes -25, so the line is 35 tall, with the
            // extra split evenly above and below.
            if (imageH - paintH >= 0) {
                savedDescent = fm.descent
                savedExtraHeight = imageH - (fm.descent - fm.ascent)
            }
            fm.descent = (savedExtraHeight / 2 + savedDescent)
            fm.bottom = fm.descent
            fm.ascent = -drawableBounds.bottom + fm.descent
            fm.top = fm.ascent
        }
        // We want our span override to take the size of the underlying image, instead
        // of calculating a new size.
        return drawableBounds.right
    }

}

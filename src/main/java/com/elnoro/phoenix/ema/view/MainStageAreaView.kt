/*
 * An image view that sizes itself from its drawable's aspect ratio and, in landscape, from the
 * screen size. onMeasure lets the base class measure first and replaces the width in landscape.
 * adjustMeasuredSize then derives one side from the other when exactly one measure spec is
 * EXACTLY. Callers use scaleToFitWidth to switch to fit-center scaling and content width when an
 * image is wider than a limit.
 */
package com.elnoro.phoenix.ema.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView

import com.elnoro.phoenix.ema.util.common.AndroidCommons
import com.elnoro.phoenix.ema.util.common.isActivityLandscape
import com.elnoro.phoenix.ema.util.common.isActivityTablet

class MainStageAreaView : AppCompatImageView {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Combines the drawable's intrinsic size with the sizes and modes decoded from both measure
     * specs.
     */
    private fun getMeasureInfo(drawable: Drawable, widthMeasureSpec: Int, heightMeasureSpec: Int): MainStageAreaProperties =
        MainStageAreaProperties(
            drawable.intrinsicWidth,
            drawable.intrinsicHeight,
            MeasureSpec.getSize(heightMeasureSpec),
            MeasureSpec.getSize(widthMeasureSpec),
            MeasureSpec.getMode(heightMeasureSpec),
            MeasureSpec.getMode(widthMeasureSpec))

    /**
     * Does nothing when there is no drawable or when both or neither spec is EXACTLY. For example,
     * heightSize 300 with a 400x200 drawable gives a width of 300*400/200 = 600, and integer
     * division truncates any fraction.
     */
    private fun adjustMeasuredSize(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        drawable?.let { drawable ->
            val measureInfo = getMeasureInfo(drawable, widthMeasureSpec, heightMeasureSpec)

            if (measureInfo.heightMode == MeasureSpec.EXACTLY && measureInfo.widthMode != MeasureSpec.EXACTLY) {
                // We were told how big to be on the y-axis, but not on the x-axis.
                setMeasuredDimension(measureInfo.heightSize * measureInfo.drawableWidth / measureInfo.drawableHeight, measureInfo.heightSize)
            } else if (measureInfo.widthMode == MeasureSpec.EXACTLY && measureInfo.heightMode != MeasureSpec.EXACTLY) {
                // We were told how big to be on the x-axis, but not on the y-axis.
                val scaledHeight: Int = measureInfo.widthSize * measureInfo.drawableHeight / measureInfo.drawableWidth
                setMeasuredDimension(measureInfo.widthSize, scaledHeight)
            }
        }
    }

    override fun onCreateInputConnection(outAttrs: EditorInfo?): InputConnection? {
        val connection: InputConnection? = super.onCreateInputConnection(outAttrs)
        // A connection is wrapped; without one the view takes no input and null is returned.
        if (connection != null) {
            return InputConnectionWrapper(connection, true)
        }
        return connection
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The cast requires the view to sit in an AppCompatActivity context. In landscape, the
        // width becomes the screen width minus the screen width in dp on tablets, or the screen
        // height on phones, and the height measured by super is kept.
        val activity = context as AppCompatActivity
        if (activity.isActivityLandscape) {
            if (isActivityTablet(activity)) {
                setMeasuredDimension((AndroidCommons.getScreenWidth(context) - AndroidCommons.getScreenWidthDp(context)).toInt(), measuredHeight)
            } else {
                setMeasuredDimension(AndroidCommons.getScreenHeight(context), measuredHeight)
            }
        }
        // Runs after the landscape override, so when exactly one spec is EXACTLY, the aspect-ratio
        // result replaces the width set above.
        adjustMeasuredSize(widthMeasureSpec, heightMeasureSpec)
    }
    /**
     * Acts only when a drawable is set and width exceeds maxImageSize. In that case it switches to
     * fit-center scaling, sets the layout width to wrap-content and sets the measured width to the
     * drawable's intrinsic width while keeping the measured height.
     */
    fun scaleToFitWidth(maxImageSize: Int, width: Int) {
        val dr = drawable ?: return
        if (width > maxImageSize) {
            scaleType = ImageView.ScaleType.FIT_CENTER
            val layoutParams = layoutParams
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            setMeasuredDimension(dr.intrinsicWidth, measuredHeight)
        }
    }

}

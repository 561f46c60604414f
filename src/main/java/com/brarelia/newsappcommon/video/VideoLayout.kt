/*
 * Sizes a frame for video. When the parent leaves the height open, the height becomes 9/16 of the
 * measured width, or the full display height in landscape. Every child is then remeasured with
 * at-most specs bounded by this frame's final size.
 */
package com.brarelia.newsappcommon.video

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.brarelia.newsappcommon.instrumentation.NBCLog

class VideoLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    FrameLayout(context, attrs, defStyleAttr) {

    // 9/16
    private val sixteenNineRatio = 9f / 16f

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // An EXACTLY height from the parent is kept as super measured it. Otherwise a 1080-pixel
        // width gives 607 pixels, because toInt truncates 607.5.
        if (View.MeasureSpec.getMode(heightMeasureSpec) != View.MeasureSpec.EXACTLY) {
            NBCLog.d("VideoLayout", "OnMeasure, base size " + measuredWidth + " x " + measuredHeight)
            var useHeight: Int = (measuredWidth * sixteenNineRatio).toInt()
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // in landscape the screen 'measuredHeight' is the height of the ActionBar
                // so lets use full screen height
                val metrics = context.resources.displayMetrics
                useHeight = metrics.heightPixels
            }

            setMeasuredDimension(measuredWidth, useHeight)
        }

        (0 until childCount)
            .map { getChildAt(it) }
            .forEach {
                it.measure(
                    MeasureSpec.makeMeasureSpec(measuredWidth, MeasureSpec.AT_MOST), // children are same width as parent
                    MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.AT_MOST)  // and same height too
                )
            }
    }
}

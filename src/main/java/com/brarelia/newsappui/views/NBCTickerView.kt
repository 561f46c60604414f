/*
 * RecyclerView that is its own Runnable: each frame posted on the animation timeline scrolls by
 * pixelsPerFrame and reposts itself while running. setRunning starts after 2000 ms.
 */
package com.brarelia.newsappui.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * Custom implementation of [RecyclerView] that automatically scrolls itself horizontally,
 * frame by frame, while it is running.
 */
class NBCTickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RecyclerView(context, attrs), Runnable {

    private var nextPixel: Float = 0f
    private var isRunning: Boolean = false
    var pixelsPerFrame: Float = 0f

    private var touchPauseTime: Long = 0L

    internal fun restartAnimation(delay: Long) {
        // Clearing first keeps at most one frame pending.
        removeCallbacks(this)
        ViewCompat.postOnAnimationDelayed(this, this, delay)
    }

    fun isRunning(): Boolean = isRunning

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        restartAnimation(touchPauseTime)
        return super.onInterceptTouchEvent(e)
    }

    override fun run() {
        // Fractions accumulate; with 0.4 per frame the total goes 0.4, 0.8, 1.2, then scrolls 1 px
        // and keeps 0.2. Exactly 1.0 waits a frame, because the test is strict.
        nextPixel += pixelsPerFrame
        if (nextPixel > 1.0f) {
            scrollBy(nextPixel.toInt(), 0)
            nextPixel -= nextPixel.toInt().toFloat()
        }
        if (isRunning) {
            restartAnimation(0L)
        }
    }

    fun setRunning(running: Boolean) {
        isRunning = running
        removeCallbacks(this)
        if (running) {
            restartAnimation(2000L)
        }
    }
}

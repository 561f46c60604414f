/*
 * Makes a WebView a nested scrolling child: touch handling reports vertical drags to a cooperating
 * parent before and after the page scrolls, and each NestedScrollingChild method delegates to a
 * NestedScrollingChildHelper. childHelper builds the helper on first access, so a call made during
 * construction still finds one. lastY and the two scratch arrays carry state between the touch
 * events of one gesture.
 */
package com.brarelia.newsappui.web

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.WebView
import androidx.core.view.NestedScrollingChild
import androidx.core.view.NestedScrollingChildHelper
import androidx.core.view.ViewCompat

/**
 * A WebView that takes part in nested scrolling, so a parent such as a collapsing toolbar sees
 * its vertical drags.
 */
open class NestedScrollWebView : WebView, NestedScrollingChild {
    // Built on first use: View's constructor may already call setNestedScrollingEnabled.
    private lateinit var helper: NestedScrollingChildHelper
    private val childHelper: NestedScrollingChildHelper
        get() {
            if (!::helper.isInitialized) helper = NestedScrollingChildHelper(this)
            return helper
        }
    private var lastY = 0
    private val scrollOffset = IntArray(2)
    private val scrollConsumed = IntArray(2)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        // Passes through the overridden setter, so this also goes to the helper.
        isNestedScrollingEnabled = true
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val y = event.y.toInt()
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastY = y
                // The DOWN event also reaches the WebView through the final super call below.
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL)
            }
            MotionEvent.ACTION_MOVE -> {
                // A finger moving up gives a positive dy, e.g. lastY 500 and y 470 give 30, which
                // asks the content to scroll down by 30.
                var dy = lastY - y
                lastY = y
                // The parent may take part of the drag first; the page scrolls by the rest.
                if (dispatchNestedPreScroll(0, dy, scrollConsumed, scrollOffset)) {
                    // Example: of a dy of 30 the parent takes 10, leaving 20 for the page.
                    dy -= scrollConsumed[1]
                }
                val oldScrollY = scrollY
                val handled = super.onTouchEvent(event)
                // The page's own scroll is measured as the change in scrollY, since
                // super.onTouchEvent reports no pixel count.
                val consumedY = scrollY - oldScrollY
                // The part the page did not use goes back to the parent, e.g. with 20 left and the
                // page at its end after 5, 15 is passed as unconsumed.
                dispatchNestedScroll(0, consumedY, 0, dy - consumedY, scrollOffset)
                return handled
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> stopNestedScroll()
        }
        // MOVE returned above, so super sees it only once; DOWN, UP, CANCEL and other actions
        // reach the WebView here.
        return super.onTouchEvent(event)
    }

    override fun setNestedScrollingEnabled(enabled: Boolean) {
        childHelper.isNestedScrollingEnabled = enabled
    }

    override fun isNestedScrollingEnabled(): Boolean = childHelper.isNestedScrollingEnabled

    override fun startNestedScroll(axes: Int): Boolean = childHelper.startNestedScroll(axes)

    override fun stopNestedScroll() = childHelper.stopNestedScroll()

    override fun hasNestedScrollingParent(): Boolean = childHelper.hasNestedScrollingParent()

    override fun dispatchNestedScroll(dxConsumed: Int, dyConsumed: Int, dxUnconsumed: Int, dyUnconsumed: Int,
                                      offsetInWindow: IntArray?): Boolean =
        childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow)

    override fun dispatchNestedPreScroll(dx: Int, dy: Int, consumed: IntArray?, offsetInWindow: IntArray?): Boolean =
        childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow)

    override fun dispatchNestedFling(velocityX: Float, velocityY: Float, consumed: Boolean): Boolean =
        childHelper.dispatchNestedFling(velocityX, velocityY, consumed)

    override fun dispatchNestedPreFling(velocityX: Float, velocityY: Float): Boolean =
        childHelper.dispatchNestedPreFling(velocityX, velocityY)
}

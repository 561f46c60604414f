package com.brarelia.newsappui.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import com.brarelia.newsappui.R

/**
 * The idea is that this is a view containing a "page" on a pager for something like
 * articles or videos. We add support for swiping up and down within a view and having it sort
 * of "melting away" the article and showing the next/previous.
 */

abstract class VerticalPeekView(context: Context) : FrameLayout(context) {
    protected var contentManager: ContentManager? = null
        private set // Child class should not access this

    // Offset from the top of the viewport to the top of the content.
    var currentOffset: Float = 0F

    // Managers of the peek views for the top and bottom of the content.
    private var topPeekManager: PeekManager? = null
    private var bottomPeekManager: PeekManager? = null

    // managers of whatever view we are peeking to currently
    private var disappearingPeek: PeekManager? = null

    // managers of the contents we are switching to and from.
    private var disappearingContentPane: ContentManager? = null
    private var appearingContentPane: ContentManager? = null
    /**
     * This is -1 or 1, the opposite of the drag sign, so the appearing pane starts one view height
     * on the side the finger is pulling from.
     */
    private var appearingContentSign = 0F

    // threshold for snapping between two views.
    private var snapThreshold = 0.8f

    /**
     * NaN means no tracked touch. Both deltas read 0 while their anchor is NaN.
     */
    private var initialY = Float.NaN
    private var lastY = Float.NaN

    private val peekPadding = resources.getDimensionPixelSize(R.dimen.peek_padding)

    protected abstract fun shiftContent(direction: Int)

    protected abstract fun makeTopPeekManager(): PeekManager?
    protected abstract fun makeBottomPeekManager(): PeekManager?

    protected abstract fun makeContentManager(): ContentManager


    /**
     * The start and end values are always replaced by setFloatValues before start. The
     * interpolator is also reused in onTouchEvent to shape drag resistance.
     */
    private val animator: ValueAnimator = ValueAnimator.ofFloat(100f, 0f).apply {
        interpolator = DecelerateInterpolator(1.5f)
        addUpdateListener { animation ->
            val f = animation.animatedValue as Float
            setOffset(f)
            disappearingPeek?.setPeekFraction(1 - animation.animatedFraction, false)

            appearingContentPane?.setAppearanceFraction(animation.animatedFraction)
            disappearingContentPane?.setAppearanceFraction(1 - animatedFraction)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // While a bounce or snap runs, every touch is intercepted and onTouchEvent ignores it, so
        // children get nothing until the animation ends.
        if (animator.isRunning) return true
        // touch events should come into here first, but we don't always handle them
        // but it IS still important to keep an accurate
        // notion of dy, so we compute that before we know if we will actually handle the touch.
        // But if we need to interrupt a touch in progress, we must do it on "move" events.

        val dy = if (lastY.isNaN()) 0f else ev.rawY - lastY
        lastY = ev.rawY

        when (ev.action) {
            MotionEvent.ACTION_MOVE -> {
                // Intercept only when the content is already at an edge and the finger moves past
                // it. Resetting initialY here measures the drag from this point. This requires
                // updateContentManager to have been called first.
                if (contentManager!!.isAtTop && dy > 0 || contentManager!!.isAtBottom && dy < 0) {
                    initialY = ev.rawY
                    return true // starting a touch operation!
                }
                return false // not our touch
            }
            MotionEvent.ACTION_DOWN -> {
                // ignore so that we have a dy!
            }
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_UP -> {
                // be no surprised if we did not commandeer the touch!
            }
        }
        return false
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // after a layout, the current content offset might not be right
        // we update the view based on where the current content offset is.
        setOffset(currentOffset)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (animator.isRunning) return false

        val unadjustedDy = if (initialY.isNaN()) 0f else ev.rawY - initialY
        // for a much lower viscosity from our finger.
        // Experimenting with anything other than 2f was really unpleasant.
        val dy = unadjustedDy / 2

        // A finger moving down (dy > 0) reveals the top peek, and moving up reveals the bottom
        // peek.
        val secondManager = if (dy > 0) topPeekManager?.view else bottomPeekManager?.view
        // can't give a good offset for the original position of the dragged view if we don't have its dimensions
        var secondManagerHeight = secondManager?.measuredHeight ?: 0
        // The peek height scales the offset, so without a measured peek view (or with no peek
        // manager) the drag is not handled.
        if (secondManagerHeight <= 0) {
            if (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_CANCEL) {
                setOffset(0f)
                initialY = Float.NaN
            }
            return false
        }

        // Example: height 1000 and finger moved 600 gives dy 300 and ratio 0.6.
        // DecelerateInterpolator(1.5) maps this to 1 - 0.4^3 = 0.936. With peek height 200 and
        // padding 16, clampedDy = 232 * 0.936 ≈ 217. The offset stops growing at 232 once the
        // finger has moved a full view height.
        val fraction = 0.5F * height
        val peekFraction = Math.min(fraction, Math.abs(dy))
        val interpolatedFraction = animator.interpolator.getInterpolation(peekFraction/fraction)
        val clampedDy = Math.signum(dy) * (secondManagerHeight + 2 * peekPadding) * interpolatedFraction

        when (ev.action) {
            MotionEvent.ACTION_UP -> {
                // Compared on the interpolated fraction, so in the example above 0.936 commits
                // while anything under 0.8 bounces back over 250 ms.
                if (interpolatedFraction < snapThreshold) {
                    // We don't have enough scroll to actually commit to going to the next/previous view
                    // animate back to zero.
                    animator.apply {
                        duration = 250
                        setFloatValues(clampedDy, 0f)
                    }
                } else {
                    // we've scrolled enough that we're committed to going to the next/previous view
                    snapToNextFrom(clampedDy)
                }
                // Both branches have reconfigured the animator before this start.
                animator.start()
                initialY = Float.NaN
                return false
            }
            MotionEvent.ACTION_MOVE -> {
                if (contentManager!!.isAtTop && dy > 0 || contentManager!!.isAtBottom && dy < 0) {
                    // Try to avoid a weird transition if we somehow stop at the top.
                    setOffset(clampedDy)
                    val secondaryPane = if (dy > 0) topPeekManager else bottomPeekManager
                    // The snap flag tells the peek whether releasing now would commit to the next
                    // view.
                    secondaryPane?.setPeekFraction(interpolatedFraction, interpolatedFraction >= snapThreshold)
                    return true
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                // pull back to zero.
                setOffset(0f)
                initialY = Float.NaN
                return false
            }
        }
        return false
    }

    /**
     * Content sits at offset, the top peek sits fully above it and the bottom peek fully below,
     * each with peekPadding. The appearing pane sits one view height away.
     */
    fun setOffset(offset: Float) {
        currentOffset = offset
        contentManager?.view?.y = offset

        topPeekManager?.let {
            it.view.y = offset - it.view.height - peekPadding
        }
        bottomPeekManager?.let {
            it.view.y = height + offset + peekPadding
        }
        appearingContentPane?.let {
            it.view.y = offset + height * appearingContentSign
        }
    }

    /**
     * Animates from the release point to a full view height in the drag direction over 1000 ms. A
     * downward drag shifts content by -1, an upward drag by +1.
     */
    private fun snapToNextFrom(dy: Float) {
        val sign = Math.signum(dy)
        animator.apply {
            duration = 1000
            setFloatValues(dy, sign * height)
        }
        shiftContent(if (dy > 0) -1 else 1)

        disappearingContentPane = contentManager
        appearingContentPane = addNewContentPane()
        appearingContentSign = -sign

        disappearingPeek = if (dy > 0) topPeekManager else bottomPeekManager

        // Positions the new pane right away so it does not flash at y = 0 before the first
        // animation frame.
        setOffset(dy)

        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                // The listener removes itself so it runs only for this snap. Then the old content
                // is destroyed, the new pane becomes current and the peeks are rebuilt for the new
                // neighbours.
                animator.removeListener(this)
                removeView(contentManager?.view)
                contentManager?.destroy()
                contentManager = appearingContentPane
                disappearingPeek = null
                disappearingContentPane = null
                appearingContentPane = null
                updatePeekManagers()
                setOffset(0f)
            }
        })
    }

    private fun addNewContentPane(): ContentManager {
        val m = makeContentManager()
        // Index 0 draws the new pane beneath the existing children.
        addView(m.view, 0)
        return m
    }

    private fun finish(manager: Manager) {
        removeView(manager.view)
        manager.destroy()
    }

    // To be called after intialization, and after any change in characteristics of the content
    // view portrayed.
    fun updateContentManager() {
        contentManager?.let(this::finish)
        contentManager = addNewContentPane()
    }

    /**
     * Either factory may return null, and a drag toward a null peek is then not handled.
     */
    fun updatePeekManagers() {
        topPeekManager?.let(this::finish)
        bottomPeekManager?.let(this::finish)

        topPeekManager = makeTopPeekManager()
        bottomPeekManager = makeBottomPeekManager()

        topPeekManager?.let { addView(it.view) }
        bottomPeekManager?.let { addView(it.view) }
    }

    interface Manager {
        val view: View
        fun destroy()
    }

    interface PeekManager : Manager {
        fun setPeekFraction(fraction: Float, snap: Boolean)
    }

    interface ContentManager : Manager {
        val isAtTop: Boolean
        val isAtBottom: Boolean
        fun setAppearanceFraction(fraction: Float)
    }
}

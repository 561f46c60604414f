/*
 * Shows a sibling view, named by the glowViewId XML attribute, and pulses its alpha while the
 * button is marked active and visible. The id is read once in init, and the view is looked up from
 * the parent in onAttachedToWindow, so nothing glows before attach. setActive and setInactive set
 * the isActive flag and start or stop the glow. The show and hide overrides use that flag to
 * resume or stop it. Start and stop are posted, so their visibility checks run on a later pass of
 * the view's message queue rather than at call time.
 */
package com.brarelia.newsappui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.brarelia.newsappui.R
import android.animation.ObjectAnimator

/**
 * A [FloatingActionButton] implementation that contains a inline 'glowing' animation.
 */
class GlowingFloatingActionButton @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FloatingActionButton(context, attributeSet, defStyleAttr) {

    /**
     * Stays 0 when the attribute is absent, and then no glow view is looked up.
     */
    private var glowViewId: Int = 0
    /**
     * Stays null without an id, before attach, or when the parent has no such child; every glow
     * step is then skipped.
     */
    private var fabGlow: View? = null

    private var glowAnimation: ObjectAnimator? = null
    /**
     * Remembers across hide and show whether the glow is wanted.
     */
    private var isActive: Boolean = false

    init {
        attributeSet?.let {
            context.obtainStyledAttributes(
                it, R.styleable.GlowingFloatingActionButton, defStyleAttr, 0
            )
                .run {
                    glowViewId = getResourceId(
                        R.styleable.GlowingFloatingActionButton_glowViewId, 0
                    )
                    recycle()
                }
        }
    }

    /**
     * Start the glowing animation only if this button is visible and the glow view is not
     * already shown.
     */
    private fun startGlowAnimation() {
        post {
            if (visibility == View.VISIBLE) {
                fabGlow?.let {
                    // The glow view already being visible marks a running glow, so a second
                    // animator is never stacked.
                    if (it.visibility != View.VISIBLE) {
                        it.visibility = View.VISIBLE
                        glowAnimation = ObjectAnimator.ofFloat(
                            it,
                            "alpha",
                            0.25f,
                            1.0f
                        ).apply {
                            // REVERSE with INFINITE takes alpha from 0.25 to 1.0 over 1000 ms and
                            // back again, until end() is called.
                            repeatMode = ObjectAnimator.REVERSE
                            repeatCount = ObjectAnimator.INFINITE
                            duration = 1000
                            start()
                        }
                    }
                }
            }
        }
    }

    private fun stopGlowAnimation() {
        post {
            fabGlow?.let {
                if (it.visibility != View.GONE) {
                    // end() leaves the alpha at 1.0, and the view is then hidden.
                    glowAnimation?.end()
                    fabGlow?.visibility = View.GONE
                }
            }
        }
    }

    override fun hide(listener: OnVisibilityChangedListener?) {
        super.hide(listener)
        if (isActive) {
            stopGlowAnimation()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (glowViewId != 0) {
            // Only the parent's subtree is searched, so the glow view must be a sibling or a
            // descendant of the parent.
            fabGlow = (parent as? ViewGroup)?.findViewById(glowViewId)
        }
    }

    /**
     * Calls start glow animation up until the FAB is hidden (unless [setInactive] is called first).
     */
    fun setActive() {
        // Because the start is posted, calling this while the button is hidden shows no glow, but
        // the flag makes a later show() start it.
        startGlowAnimation()
        isActive = true
    }

    /** If you don't want the FAB to show as glowing, call this function. */
    fun setInactive() {
        stopGlowAnimation()
        isActive = false
    }

    override fun show(listener: OnVisibilityChangedListener?) {
        super.show(listener)
        if (isActive) {
            startGlowAnimation()
        }
    }
}

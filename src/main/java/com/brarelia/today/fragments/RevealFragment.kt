package com.brarelia.today.fragments

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.brarelia.newsappui.fragments.NBCFragment

/**
 * A full-screen fragment that opens with a circular reveal growing from the point
 * (REVEAL_X, REVEAL_Y) of its arguments, when ANIMATE_REVEAL is set, and closes by shrinking back
 * into that point.
 */
abstract class RevealFragment(args: Bundle) : NBCFragment() {

    init {
        arguments = args
    }

    /**
     * The arguments; after recreation, the ones the fragment manager restored.
     */
    protected val args: Bundle
        get() = requireArguments()

    lateinit var revealView: View
        private set

    /**
     * Set once destroyFragment starts, so a second close request does nothing.
     */
    var isDestroying = false
        private set

    abstract fun getLayout(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        revealView = inflater.inflate(getLayout(), container, false)
        // A restored fragment shows at once; only a fresh open animates.
        if (savedInstanceState == null && args.getBoolean(ARG_ANIMATE_REVEAL, false)) {
            revealView.visibility = View.INVISIBLE
            revealView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int,
                                            oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    v.removeOnLayoutChangeListener(this)
                    reveal(v)
                }
            })
        }
        return revealView
    }

    private fun reveal(view: View) {
        view.visibility = View.VISIBLE
        if (!view.isAttachedToWindow) return
        circularAnimator(view, true).start()
    }

    /**
     * Hides the view into the reveal point, then removes the fragment and its back stack entry.
     */
    open fun destroyFragment() {
        if (isDestroying) return
        isDestroying = true

        val view = view
        if (view == null || !view.isAttachedToWindow || view.visibility != View.VISIBLE) {
            removeSelf()
            return
        }
        circularAnimator(view, false).apply {
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    view.visibility = View.INVISIBLE
                    removeSelf()
                }
            })
        }.start()
    }

    private fun circularAnimator(view: View, show: Boolean): Animator {
        val cx = args.getInt(ARG_REVEAL_X, view.width)
        val cy = args.getInt(ARG_REVEAL_Y, view.height)
        // The radius reaches the corner farthest from the reveal point.
        val dx = Math.max(cx, view.width - cx).toDouble()
        val dy = Math.max(cy, view.height - cy).toDouble()
        val radius = Math.hypot(dx, dy).toFloat()
        return ViewAnimationUtils.createCircularReveal(view, cx, cy,
                if (show) 0f else radius, if (show) radius else 0f).apply {
            duration = resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()
        }
    }

    private fun removeSelf() {
        if (!isAdded) return
        val fragmentManager = parentFragmentManager
        if (fragmentManager.isStateSaved) return
        val tag = tag
        val onBackStack = tag != null && (0 until fragmentManager.backStackEntryCount)
                .any { fragmentManager.getBackStackEntryAt(it).name == tag }
        if (onBackStack) {
            fragmentManager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        } else {
            fragmentManager.beginTransaction().remove(this).commit()
        }
    }

    companion object {
        const val ARG_ANIMATE_REVEAL = "ANIMATE_REVEAL"
        const val ARG_REVEAL_X = "REVEAL_X"
        const val ARG_REVEAL_Y = "REVEAL_Y"
    }
}

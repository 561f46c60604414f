package com.brarelia.newsappui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.brarelia.newsappui.R

/**
 * Custom implementation of a collapsing toolbar layout where we can
 * lock the height of the toolbar, and hide decor views.
 */
class NBCCollapsingToolbarLayout @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CollapsingToolbarLayout(context, attributeSet, defStyleAttr) {

    /**
     * Dimensions are truncated to whole pixels.
     */
    private val minHeight = resources.getDimension(R.dimen.collapsing_toolbar_min_height).toInt()
    private val maxHeight = resources.getDimension(R.dimen.collapsing_toolbar_max_height).toInt()

    private var decorViewsId: Int = 0
    var decorViews: View? = null

    init {
        attributeSet?.let { attrs ->
            context.obtainStyledAttributes(attrs, R.styleable.NBCCollapsingToolbarLayout, defStyleAttr, 0).apply {
                decorViewsId = getResourceId(R.styleable.NBCCollapsingToolbarLayout_decorViewsId, 0)
                recycle()
            }
        }
    }

    /** Locks the height at the minimum height and hides decor views. */
    fun lockHeight() {
        // Only acts on an actual change, so repeated calls leave decor visibility alone. Needs
        // layoutParams, meaning the view has a parent.
        if (layoutParams.height != minHeight) {
            layoutParams.height = minHeight
            decorViews?.visibility = View.GONE
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Looked up on every attach, overwriting any value assigned to decorViews.
        decorViews = findViewById(decorViewsId)
    }

    /** Unlocks the height at the maximum and shows decor views. */
    fun unlockHeight() {
        if (layoutParams.height != maxHeight) {
            layoutParams.height = maxHeight
            decorViews?.visibility = View.VISIBLE
        }
    }
}

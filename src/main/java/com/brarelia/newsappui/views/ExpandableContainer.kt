/*
 * Caps a MaxHeightFrameLayout child, located through the contentFrameId attribute, at a
 * dimension-defined height. When the content is cut off, it shows a fading-edge image and an
 * expand button that it adds itself. Tapping the button animates the height limit from the current
 * height up to the lowest child bottom, then lifts the limit entirely. onAttachedToWindow
 * initializes the lateinit views, so it must run before any other member touches them.
 */
package com.brarelia.newsappui.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.brarelia.newsappui.R

class ExpandableContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(
    context,
    attrs,
    defStyleAttr
) {
  private lateinit var fadingEdge: ImageView
  private lateinit var expandView: ImageView
  private lateinit var maxHeightLayout: MaxHeightFrameLayout
  private val heightAnimator: ValueAnimator
  /**
   * Ensures the fading edge and the button are added only once across repeated attach and detach
   * cycles.
   */
  private var viewsAttached: Boolean = false
  /**
   * Zero means the attribute was absent, and onAttachedToWindow then throws.
   */
  private var maxHeightLayoutId: Int = 0

  /**
   * Posting defers the check until after the current layout pass, so it reads the new bounds.
   */
  private val listener: View.OnLayoutChangeListener = View.OnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
    view.post { onViewChange() }
  }

  init {
    if (attrs != null) {
      val a =
        context.obtainStyledAttributes(attrs, R.styleable.ExpandableContainer, defStyleAttr, 0)

      maxHeightLayoutId = a.getResourceId(R.styleable.ExpandableContainer_contentFrameId, 0)

      a.recycle()
    }

    // Starts with a single placeholder value; expand sets the real range before each start.
    heightAnimator = ValueAnimator.ofInt(0).apply {
      addUpdateListener {
        maxHeightLayout.heightLimitPx = it.animatedValue as Int
        maxHeightLayout.requestLayout()
      }

      addListener(object : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
          // Int.MAX_VALUE effectively removes the cap, so the content can grow freely after
          // expanding.
          maxHeightLayout.heightLimitPx = Int.MAX_VALUE
          maxHeightLayout.requestLayout()
        }
      })
    }
  }

  private fun expand() {
    // Removed so that layouts during the animation do not show the fade and button again. It stays
    // removed until the next attach.
    maxHeightLayout.removeOnLayoutChangeListener(listener)
    var totalHeight = 0
    val contentLayout: ViewGroup = maxHeightLayout.contentLayout
    val numOfChildren: Int = contentLayout.childCount
    // Takes the largest bottom edge. For example, bottoms of 120 and 340 give 340, while no
    // children leave 0.
    for (i in 0 until numOfChildren) {
      val child = contentLayout.getChildAt(i)
      totalHeight = maxOf(totalHeight, child.bottom)
    }
    // The animation runs from the current capped height to the lowest of the children's bottom edges.
    heightAnimator.setIntValues(maxHeightLayout.height, totalHeight)
    heightAnimator.start()
  }

  private fun isFullContentsVisible(): Boolean {
    // A layout clamped at the cap reads as cut off. For example, with a limit of 400 and a bottom
    // of 400, this returns false.
    return maxHeightLayout.bottom < maxHeightLayout.heightLimitPx
  }

  private fun onViewChange() {
    if (!isFullContentsVisible()) {
      fadingEdge.visibility = VISIBLE
      expandView.visibility = VISIBLE
    } else {
      fadingEdge.visibility = INVISIBLE
      expandView.visibility = INVISIBLE
    }
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    if (maxHeightLayoutId == 0) {
      throw IllegalStateException(
          "contentFrameId attribute is undefined and must match id of MaxHeightFrameLayout content container."
      )
    }
    // If the id matches no view, or a view of another type, this cast throws.
    maxHeightLayout = findViewById<View>(maxHeightLayoutId) as MaxHeightFrameLayout
    var maxLayoutIndex = indexOfChild(maxHeightLayout)
    // Reset on every attach, undoing the Int.MAX_VALUE left by an earlier expand.
    maxHeightLayout.heightLimitPx = resources.getDimension(R.dimen.cover_card_content_max_height)
        .toInt()

    // Add a listener to detect when the content has changed
    maxHeightLayout.removeOnLayoutChangeListener(listener)
    // The preceding removal keeps repeated attaches from registering the listener twice.
    maxHeightLayout.addOnLayoutChangeListener(listener)

    post { onViewChange() }

    if (!viewsAttached) {
      fadingEdge = ImageView(context)

      val params = LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          resources.getDimension(R.dimen.fading_edge_height).toInt()
      )

      params.gravity = Gravity.BOTTOM
      params.bottomMargin = resources.getDimension(R.dimen.fading_edge_margin).toInt()

      fadingEdge.setLayoutParams(params)
      fadingEdge.setVisibility(View.INVISIBLE)
      fadingEdge.setId(R.id.fading_edge)
      fadingEdge.setImageResource(R.drawable.gradient_card_bottom)

      // Add the fading edge and expand button if they haven't been added yet
      addView(fadingEdge, maxLayoutIndex + 1)
      // Passing this with false supplies layout params without attaching, and addView attaches the
      // button below.
      expandView = LayoutInflater.from(context).inflate(
          R.layout.expand_container_button, this, false
      ) as ImageView
      expandView.setVisibility(View.INVISIBLE)
      expandView.setOnClickListener(object : View.OnClickListener {
        override fun onClick(v: View?) {
          // Both views are hidden directly, because expand has removed the listener that would
          // otherwise update them.
          expand()
          expandView.setVisibility(INVISIBLE)
          fadingEdge.setVisibility(INVISIBLE)
        }
      })
      addView(expandView, maxLayoutIndex + 2)
      viewsAttached = true
    }
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    // Stops callbacks while detached. onAttachedToWindow adds the listener back.
    maxHeightLayout.removeOnLayoutChangeListener(listener)
  }
}

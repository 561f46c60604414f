package com.brarelia.newsappui.views

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.brarelia.newsappcommon.R

/**
 * Custom {@link ImageView} which allows you to specify the image aspect ratio directly
 * in XML or in code.
 */
class AspectRatioImageView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : ImageView(
    context,
    attrs,
    defStyleAttr
) {
  private var aspectRatio = 1.0f

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

  init {
    val a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, 0, 0)
    // With no attributes the defaults give a 1:1 square.
    val ratioWidth = a.getInt(R.styleable.AspectRatioImageView_ratioWidth, 1)
    val ratioHeight = a.getInt(R.styleable.AspectRatioImageView_ratioHeight, 1)
    setImageAspectRatio(ratioWidth, ratioHeight)
    a.recycle()
  }

  override protected fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    val width = measuredWidth
    // The height comes from the measured width, and the height spec is ignored. With 16:9 and
    // width 320, the height is 320 / 1.777… = 180.
    setMeasuredDimension(width, (width / aspectRatio).toInt())
  }

  /**
   * Sets the aspect ratio of the {@code ImageView}.
   *
   * Aspect Ratio = Ratio Width : Ratio Height
   */
  fun setImageAspectRatio(ratioWidth: Int, ratioHeight: Int) {
    aspectRatio = ratioWidth / ratioHeight.toFloat()
    // Only a negative result is rejected, which happens when exactly one of the two values is
    // negative.
    if (aspectRatio < 0) {
      throw IllegalArgumentException("Aspect ratio must be >= 0")
    }
  }
}

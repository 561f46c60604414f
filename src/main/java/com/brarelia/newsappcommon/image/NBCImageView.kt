/*
 * Holds AIMS width, height and crop mode for an ImageView. They are read from XML attributes on
 * inflation, and otherwise sizes default to zero, which forImageView treats as unset.
 */
package com.brarelia.newsappcommon.image

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.brarelia.newsappcommon.R

/**
 * An `ImageView` that carries AIMS crop settings, read by [AIMSUrl.forImageView]
 * to request automatic image cropping for the [ImageView].
 */
class NBCImageView @JvmOverloads constructor(
    context: Context,
    set: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImageView(context, set, defStyleAttr) {
  var aimsMode: AIMSMode = AIMSMode.SMART_T_CROP
  var aimsWidth: Int = 0
  var aimsHeight: Int = 0

  init {
    if (set != null) {
      with(context.obtainStyledAttributes(set, R.styleable.NBCImageView, defStyleAttr, 0)) {
        aimsWidth = getDimensionPixelSize(R.styleable.NBCImageView_aimsWidth, 0)
        aimsHeight = getDimensionPixelSize(R.styleable.NBCImageView_aimsHeight, 0)
        // The stored integer indexes AIMSMode.values(), so attribute values must follow enum
        // declaration order. If the attribute is absent, the current mode is kept.
        aimsMode = AIMSMode.values()[getInt(R.styleable.NBCImageView_aimsMode, aimsMode.ordinal)]
        recycle()
      }
    }
  }
}

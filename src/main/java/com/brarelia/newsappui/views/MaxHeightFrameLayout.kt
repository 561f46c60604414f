package com.brarelia.newsappui.views

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import com.brarelia.newsappui.R

/**
 * While this layout superficially looks similar to a [FrameLayout], it provides a dynamic
 * height that limits itself based on a predetermined max height.
 */
class MaxHeightFrameLayout @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttr) {

    /**
     * Int.MAX_VALUE means no limit.
     */
    var heightLimitPx: Int = Int.MAX_VALUE

    val contentLayout: ViewGroup
        get() = findViewById(R.id.content)

    init {
        attributeSet?.let {
            context.obtainStyledAttributes(
                it, R.styleable.MaxHeightFrameLayout, defStyleAttr, 0
            )
                .run {
                    // A missing attribute falls back to Int.MAX_VALUE, leaving the height
                    // unlimited.
                    heightLimitPx = getDimensionPixelSize(
                        R.styleable.MaxHeightFrameLayout_maxHeight, Int.MAX_VALUE
                    )
                    recycle()
                }
        }
    }

    /**
     * Calls [super.onMeasure]. If [heightLimitPx] is valid, then height will be limited to that.
     * Otherwise, it will keep the height as it would ordinarily.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // With a limit set, the parent's height spec is replaced entirely, not combined. With a
        // 300px limit, children get at most 300px whether the parent offers 200px or 500px.
        val newHeightMeasureSpec = if (heightLimitPx < Int.MAX_VALUE) {
            MeasureSpec.makeMeasureSpec(
                heightLimitPx,
                MeasureSpec.AT_MOST
            )
        } else {
            heightMeasureSpec
        }

        super.onMeasure(widthMeasureSpec, newHeightMeasureSpec)
    }
}

/*
 * Shows the current text zoom as a percentage, with two labels that step it down or up by 10
 * through the shared TextSizer, which notifies its listeners, such as resumed StoryViews. Each
 * click clamps the new value to 70–150 before saving. The label is then refreshed from the stored
 * value rather than from the computed one.
 */
package com.brarelia.newsappui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.brarelia.newsappcommon.views.NBCTextView
import com.brarelia.newsappui.R
import com.brarelia.newsappui.injection.D
import kotlin.math.max
import kotlin.math.min

/**
 * View with buttons for changing the text size
 */
class TextSizerView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    private val textSizer = D.I().textSizer
    private val percentLabel: NBCTextView
    private val minLabel: View
    private val maxLabel: View

    init {
        inflate(context, R.layout.text_size_chooser, this)
        percentLabel = findViewById(R.id.percentLabel)
        minLabel = findViewById(R.id.minLabel)
        maxLabel = findViewById(R.id.maxLabel)
        percentLabel.text = textSizer.textSize.toString() + "%"
        minLabel.setOnClickListener {
            // low bound of zoom is 70
            textSizer.saveTextSize(max(textSizer.textSize - 10, 70))
            percentLabel.text = textSizer.textSize.toString() + "%"
        }
        maxLabel.setOnClickListener {
            // high bound of zoom is 150
            textSizer.saveTextSize(min(textSizer.textSize + 10, 150))
            percentLabel.text = textSizer.textSize.toString() + "%"
        }
    }
}

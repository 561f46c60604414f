/*
 * Text component that applies an optional TextStyle after the base bind. Each non-null field sets
 * color, background or text size, and the style int reaches only the custom text view type.
 */
package com.brarelia.newsappui.adapters.component

import android.util.TypedValue
import android.widget.TextView
import com.brarelia.newsappcommon.views.NBCTextView

class StyledTextComponent(
    text: CharSequence?,
    hideIfEmpty: Boolean,
    private val style: TextStyle?,
    viewId: Int
) : TextComponent(text, hideIfEmpty, viewId) {

    override fun onBind(view: TextView) {
        // The base bind runs first, so text and visibility are set before styling.
        super.onBind(view)
        style?.let { textStyle ->
            textStyle.color?.let { color ->
                view.setTextColor(color)
            }
            textStyle.backgroundColor?.let { color ->
                view.setBackgroundColor(color)
            }
            // The size is in raw pixels, not sp, so callers pass values that are already scaled.
            textStyle.textSize?.let { size ->
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
            }
            (view as? NBCTextView)?.let { nbcTextView ->
                textStyle.textStyle?.let { style ->
                    nbcTextView.setTextStyle(style)
                }
            }
        }
    }
}

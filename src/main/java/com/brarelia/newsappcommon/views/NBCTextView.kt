/*
 * Text view whose typeface comes from TypefaceCache, based on a font-name attribute and a
 * text-style value. The typeface is resolved at construction and again on every setTextStyle call.
 */
package com.brarelia.newsappcommon.views

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.widget.TextView

import com.brarelia.newsappcommon.R

open class NBCTextView : TextView {
    private val fontName: String
    private var textStyle = 0

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

        val attributeArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.NBCTextView)
        // Without the attribute, the default font name string resource is used.
        fontName = attributeArray.getString(R.styleable.NBCTextView_nbcFont)
                ?: context.getString(R.string.default_font_name)


        // -1 marks the custom attribute as absent. The platform textStyle attribute is then read
        // with a default of 0, or NORMAL is used when there are no attributes.
        textStyle = attributeArray.getInt(R.styleable.NBCTextView_textStyle, -1)
        if (textStyle == -1) {
            textStyle = if (attrs != null) {
                attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textStyle", 0)
            } else {
                Typeface.NORMAL
            }
        }
        attributeArray.recycle()
        typeface = TypefaceCache.getCustomTypeface(context, fontName, textStyle)
    }

    fun setTextStyle(textStyle: Int) {
        this.textStyle = textStyle
        typeface = TypefaceCache.getCustomTypeface(context,
                fontName, this.textStyle)
    }
}

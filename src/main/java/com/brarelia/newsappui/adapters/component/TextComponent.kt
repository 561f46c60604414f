/*
 * Binds text into a TextView, hiding the view when hideIfEmpty is set and the text is null or
 * empty.
 */
package com.brarelia.newsappui.adapters.component

import android.widget.TextView
import com.brarelia.newsappui.R

open class TextComponent(
    private val text: CharSequence?,
    private val hideIfEmpty: Boolean = false,
    viewId: Int = R.id.itemview_text
) : Component<TextView>(viewId, TextView::class.java) {

    override fun onBind(view: TextView) {
        view.maybeHide(hideIfEmpty && text.isNullOrEmpty())
        view.text = text
    }
}

package com.brarelia.newsappui.adapters.component

import android.text.Html
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.QuoteSpan
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.brarelia.newsappui.R
import com.brarelia.newsappui.views.NBCQuoteSpan

/**
 * Basic text display that supports HTML-properly handling
 * html text
 * @param text html text
 * @param id Text View to life in
 */
class WebTextComponent(private var text: String?,
                       private val hideIfEmpty: Boolean = false,
                       id: Int = R.id.itemview_text) : Component<TextView>(id, TextView::class.java) {
    override fun onBind(view: TextView) {
        // The view hides only when hideIfEmpty is set and text is null or "".
        val isEmpty = (hideIfEmpty && (text?.isEmpty() ?: true)) ?: false
        maybeHide(view, isEmpty)
        view.text = ""

        text?.apply {
            // Empty text returns before the text, movement method or touch listener is set.
            if (this.isEmpty()) return@apply

            // use "&#8226;" (the &bull; symbol) for list items instead of android's
            // default circles
            text = text!!.replace("<li>", "&nbsp;&#8226; ", true)
            // Matching ignores case, so "<LI>A</li>" becomes "&nbsp;&#8226; A<br/>". The field is
            // overwritten, and a later bind finds no tags left to replace.
            text = text!!.replace("</li>", "<br/>", true)
            // trim drops whitespace that Html.fromHtml leaves at the ends, such as the newline
            // from a final <br/>.
            view.text = replaceQuoteSpans(view, SpannableString(Html.fromHtml(text))).trim()

            view.movementMethod = LinkMovementMethod.getInstance()
            // Returning true consumes only ACTION_MOVE. Taps still reach LinkMovementMethod, so
            // links stay clickable.
            view.setOnTouchListener { _, event ->
                event.action == MotionEvent.ACTION_MOVE
            }
        }
    }

    /**
     * Replaces [QuoteSpan] (`<blockquote>`) spans with [NBCQuoteSpan]s.
     */
    private fun replaceQuoteSpans(view: View, spannable: Spannable): Spannable {
        spannable.getSpans(0, spannable.length, QuoteSpan::class.java).forEach {
            val spanStart = spannable.getSpanStart(it)
            val spanEnd = spannable.getSpanEnd(it)
            val spanFlags = spannable.getSpanFlags(it)
            // The NBCQuoteSpan takes over the same start, end and flags, leaving no QuoteSpan
            // behind.
            spannable.removeSpan(it)
            spannable.setSpan(NBCQuoteSpan(
                    view.resources.getColor(android.R.color.transparent),
                    view.resources.getColor(R.color.grayd8d8d8),
                    view.resources.getDimension(R.dimen.blockquote_stripe_width),
                    view.resources.getDimension(R.dimen.blockquote_gap_width)),
                    spanStart, spanEnd, spanFlags)

        }

        return spannable
    }
}

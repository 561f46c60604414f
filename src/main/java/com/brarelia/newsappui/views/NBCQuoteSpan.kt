/*
 * Gives spanned text a blockquote look. As a leading margin span it reserves room and paints the
 * stripe, and as a line background span it fills each line from left to right. Both drawing
 * methods restore the Paint fields they change, because the layout goes on to draw the text with
 * that same Paint.
 */
package com.brarelia.newsappui.views

import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.style.LeadingMarginSpan
import android.text.style.LineBackgroundSpan

/**
 * A blockquote span: a stripe of [stripeColor] and [stripeWidth] at the leading edge, a [gap]
 * before the text, and the lines filled with [backgroundColor].
 */
class NBCQuoteSpan(private val backgroundColor: Int,
                   private val stripeColor: Int,
                   private val stripeWidth: Float,
                   private val gap: Float) : LeadingMarginSpan, LineBackgroundSpan {

    /**
     * The float sum is truncated, e.g. a stripe of 4.5 and a gap of 8.0 give 12 pixels.
     */
    override fun getLeadingMargin(first: Boolean): Int = (stripeWidth + gap).toInt()

    override fun drawLeadingMargin(c: Canvas, p: Paint, x: Int, dir: Int, top: Int, baseline: Int, bottom: Int,
                                   text: CharSequence, start: Int, end: Int, first: Boolean, layout: Layout?) {
        val style = p.style
        val color = p.color
        p.style = Paint.Style.FILL
        p.color = stripeColor
        // dir is 1 or -1 for the paragraph direction, so in right-to-left text the stripe's far
        // edge lies at x minus the stripe width.
        c.drawRect(x.toFloat(), top.toFloat(), x + dir * stripeWidth, bottom.toFloat(), p)
        p.style = style
        p.color = color
    }

    override fun drawBackground(c: Canvas, p: Paint, left: Int, right: Int, top: Int, baseline: Int, bottom: Int,
                                text: CharSequence, start: Int, end: Int, lnum: Int) {
        val color = p.color
        p.color = backgroundColor
        c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat(), p)
        p.color = color
    }
}

package com.brarelia.newsappcommon.image

import android.graphics.drawable.Drawable
import android.view.Menu
import androidx.annotation.ColorInt
import androidx.core.graphics.drawable.DrawableCompat

/**
 * Tints the icon of every item in the menu; items without an icon are skipped.
 */
fun tintMenuIcons(menu: Menu, @ColorInt color: Int) {
    for (i in 0 until menu.size()) {
        tintDrawable(menu.getItem(i).icon, color)
    }
}

/**
 * Mutated first, so other users of the same resource keep their own color. Null is skipped.
 */
fun tintDrawable(drawable: Drawable?, @ColorInt color: Int) {
    drawable?.mutate()?.let { DrawableCompat.setTint(it, color) }
}

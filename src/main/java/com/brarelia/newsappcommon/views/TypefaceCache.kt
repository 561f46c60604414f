/*
 * Resolves a font name and a text-style value to a typeface loaded from app assets, remembering
 * each asset path it has loaded. getCustomTypeface builds the path and retrieveTypefaceAsset loads
 * or reuses it. Any load failure falls back to getDefaultTypeface, which re-enters the same path
 * with the default font, and a per-thread flag stops that fallback from recursing.
 */
package com.brarelia.newsappcommon.views

import android.content.Context
import android.graphics.Typeface

import com.brarelia.newsappcommon.R

object TypefaceCache {

    /**
     * Loaded typefaces, keyed by asset path
     */
    private val typefaceCache: MutableMap<String, Typeface> = HashMap()
    /**
     * Set while the default typeface is being loaded on the current thread
     */
    private val loadingDefault = ThreadLocal<Boolean>()
    /**
     * getCustomTypeface - maps a text style value to a font asset of the given font.
     *
     * @return Returns the typeface for the font and text style, or the default typeface if the asset can't be loaded.
     */
    @JvmStatic
    fun getCustomTypeface(context: Context, fontName: String, textStyle: Int): Typeface? {
        // Branches are tried top to bottom, so a resource style integer that shares a value with a
        // platform Typeface constant takes priority; unmatched values map to regular.
        val fontAsset: String = when (textStyle) {
            context.resources.getInteger(R.integer.textstyle_thin) -> "thin"
            context.resources.getInteger(R.integer.textstyle_thinitalic) -> "thin_italic"
            context.resources.getInteger(R.integer.textstyle_light) -> "light"
            context.resources.getInteger(R.integer.textstyle_lightitalic) -> "light_italic"
            context.resources.getInteger(R.integer.textstyle_regular) -> "regular"
            context.resources.getInteger(R.integer.textstyle_regularitalic) -> "regular_italic"
            context.resources.getInteger(R.integer.textstyle_medium) -> "medium"
            context.resources.getInteger(R.integer.textstyle_mediumitalic) -> "medium_italic"
            context.resources.getInteger(R.integer.textstyle_semibold) -> "semibold"
            context.resources.getInteger(R.integer.textstyle_semibolditalic) -> "semibold_italic"
            context.resources.getInteger(R.integer.textstyle_bold) -> "bold"
            context.resources.getInteger(R.integer.textstyle_bolditalic) -> "bold_italic"
            context.resources.getInteger(R.integer.textstyle_xbold) -> "xbold"
            context.resources.getInteger(R.integer.textstyle_xbolditalic) -> "xbold_italic"
            context.resources.getInteger(R.integer.textstyle_black) -> "black"
            context.resources.getInteger(R.integer.textstyle_blackitalic) -> "black_italic"
            Typeface.NORMAL -> "regular"
            Typeface.BOLD -> "bold"
            Typeface.ITALIC -> "regular_italic"
            Typeface.BOLD_ITALIC -> "bold_italic"
            else -> "regular"
        }
        // For a font named foo with Typeface.BOLD, the asset path is foo_bold.otf.
        return retrieveTypefaceAsset(context, "${fontName}_$fontAsset.${getTypefaceFileExtension(fontName)}")
    }

    @JvmStatic
    fun getDefaultTypeface(context: Context): Typeface? {
        // A second entry on the same thread means the default font asset itself failed: the flag
        // is set, loading fails, retrieveTypefaceAsset calls back here, and the platform default
        // is returned instead of looping.
        if (loadingDefault.get() == true) return Typeface.DEFAULT
        val fontName = context.getString(R.string.default_font_name)
        loadingDefault.set(true)
        return try {
            getCustomTypeface(context, fontName, Typeface.NORMAL)
        } finally {
            // Cleared in finally so neither an exception nor the nested early return leaves the
            // thread stuck on the platform default.
            loadingDefault.set(false)
        }
    }

    /**
     * Only the single listed font name resolves to ttf; every other name resolves to otf.
     */
    private fun getTypefaceFileExtension(fontName: String): String {
        return if (fontName == "averta") "ttf" else "otf"
    }

    private fun retrieveTypefaceAsset(context: Context, assetPath: String): Typeface? {
        var typeface = typefaceCache[assetPath]
        if (typeface == null) {
            try {
                // Failures are not stored in the map, so a missing asset is tried again on every
                // request.
                typeface = Typeface.createFromAsset(context.assets, assetPath)
            } catch (t: Throwable) {
                return getDefaultTypeface(context)
            }
            typefaceCache[assetPath] = typeface
        }
        return typeface
    }
}

/*
 * A Glide target that shows a loaded drawable as a preference's icon, and uses the placeholder
 * when the load is cleared or the error drawable when it fails.
 */
package com.brarelia.newsappui.settings

import android.graphics.drawable.Drawable

import androidx.preference.Preference

import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

class SettingsIconTarget(private val preference: Preference) :
        CustomTarget<Drawable?>() {
    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable?>?) {
        preference.icon = resource
    }

    /**
     * A null placeholder removes the icon.
     */
    override fun onLoadCleared(placeholder: Drawable?) {
        preference.icon = placeholder
    }

    override fun onLoadFailed(errorDrawable: Drawable?) {
        preference.icon = errorDrawable
    }
}

/*
 * Lets the user edit push tags in a text field and writes them back to PushTagManager when the
 * dialog is confirmed. onCreateDialogView builds the EditText before the layout is inflated.
 * onBindDialogView then fills it from the preference and moves it into the layout's container, and
 * onDialogClosed parses the text into tags.
 */
package com.brarelia.newsappui.preferences

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.preference.PreferenceDialogFragmentCompat
import com.brarelia.newsappcommon.push.PushTagManager
import com.brarelia.newsappui.R
import com.brarelia.newsappui.injection.D

/**
 * Dialog fragment for editing an [NBCPushTagsPreference].
 */
class NBCPushTagsPreferenceDialogFragment : PreferenceDialogFragmentCompat() {

    // Injected
    private val pushTagManager: PushTagManager = D.I().pushTagManager

    /**
     * Set only in onCreateDialogView, which runs before onBindDialogView and onDialogClosed read
     * it.
     */
    private lateinit var editText: EditText

    override fun onBindDialogView(v: View) {
        super.onBindDialogView(v)
        val pref = preference as NBCPushTagsPreference
        editText.setText(pref.tagsAsString)
        // A view can have only one parent, so an EditText still attached elsewhere is detached
        // first, because adding an attached view throws.
        val editTextParent = editText.parent as ViewGroup?
        if (editTextParent != v && editTextParent != null) {
            editTextParent.removeView(editText)
        }
        // If the layout has no view with this id, the field is quietly left out.
        v.findViewById<ViewGroup>(R.id.edittext_container)?.addView(editText, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreateDialogView(context: Context): View? {
        val editText = EditText(context)
        editText.id = R.id.push_tags_pref_edit
        editText.isEnabled = true
        this.editText = editText
        return super.onCreateDialogView(context)
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        if (positiveResult) {
            val text = editText.text.toString()
            val pref = preference as NBCPushTagsPreference
            // The listener gets the raw text, not the parsed tags, and if it returns false the
            // tags stay unchanged.
            if (pref.callChangeListener(text)) {
                // Commas with any surrounding whitespace separate tags: "a , b,c" gives {a, b, c}.
                // Duplicates collapse, and empty tags are left out.
                pushTagManager.tags = text.split("\\s*,\\s*".toRegex()).filter { it.isNotEmpty() }.toSet()
            }
        }
    }
}

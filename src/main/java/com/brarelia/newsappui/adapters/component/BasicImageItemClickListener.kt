/*
 * Forwards a view click as the stored id to clicked; set both before any click.
 */
package com.brarelia.newsappui.adapters.component

import android.view.View

internal class BasicImageItemClickListener : (View) -> Unit {

    lateinit var id: String
    lateinit var clicked: (String) -> Unit

    override fun invoke(it: View) {
        clicked.invoke(id)
    }
}

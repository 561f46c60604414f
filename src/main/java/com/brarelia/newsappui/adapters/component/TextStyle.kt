/*
 * Optional text styling values; a null field leaves that property unchanged.
 */
package com.brarelia.newsappui.adapters.component

class TextStyle(
    val color: Int? = null,
    val textStyle: Int? = null,
    val backgroundColor: Int? = null,
    val textSize: Float? = null
)

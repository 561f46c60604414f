/*
 * Generic base holding a response id, title and entry list.
 */
package com.brarelia.newsappcommon.model.structures

open class Response<T> {
    val id: String = ""
    val title: String = ""
    val entries: List<T> = emptyList()
}

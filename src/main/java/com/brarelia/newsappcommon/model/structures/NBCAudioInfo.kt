/*
 * Holds an audio stream's URL, title, description and analytics key-value map.
 */
package com.brarelia.newsappcommon.model.structures

class NBCAudioInfo(
    val streamUrl: String?,
    val title: String?,
    val description: String?,
    val adobeMap: Map<String, String>
)

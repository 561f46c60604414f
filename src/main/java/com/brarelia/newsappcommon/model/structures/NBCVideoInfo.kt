/*
 * Carries what one video needs for playback and tracking: stream, caption and link URLs, metadata,
 * playlist position, and analytics and ad-targeting maps.
 */
package com.brarelia.newsappcommon.model.structures

import android.net.Uri
import com.brarelia.newsappcommon.analyticssupport.VideoInitiate

class NBCVideoInfo @JvmOverloads constructor(
    val adobeMap: Map<String, String>,
    val nielsen: HashMap<String, String>,
    val comscore: HashMap<String, String>,
    val id: String,
    val title: String,
    val externalId: String?,
    val videoDuration: String?,
    val isLive: Boolean,
    val fileName: String?,
    val contentSrc: String?,
    val thumbnail: String?,
    val srtUrl: String?,
    val vttUrl: String?,
    val url: String,
    val summary: String?,
    val appIndexUri: Uri,
    val freewheelSection: String?,
    val targetingMap: Map<String, String>,
    val playlistTitle: String?,
    val playlistPosition: Int,
    val playlistGroup: String? = null,
    var initiate: VideoInitiate? = null,
    var continuousStreams: Int = 0
)

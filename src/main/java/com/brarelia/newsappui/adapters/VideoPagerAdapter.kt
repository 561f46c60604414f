/*
 * Builds one VideoPageView per NBCVideoInfo through makeItem. Every page gets the same playlistId,
 * FreewheelAdView, player listener and VideoPlayerFragment given to the adapter, so these objects
 * are shared by all pages rather than made per video.
 */
package com.brarelia.newsappui.adapters

import android.content.Context
import com.brarelia.newsappcommon.model.structures.NBCVideoInfo
import com.brarelia.newsappcommon.views.FreewheelAdView
import com.brarelia.newsappui.fragments.VideoPlayerFragment
import com.brarelia.newsappui.views.VideoPageView
import com.brarelia.newsappui.views.VideoPlayerView

class VideoPagerAdapter(videoInfos: List<NBCVideoInfo>,
                        private val playlistId: String,
                        private val freewheelAdView: FreewheelAdView,
                        private val listener: VideoPlayerView.Listener,
                        private val fragment: VideoPlayerFragment): LifecyclePagerAdapter<NBCVideoInfo, VideoPageView>(videoInfos) {
    override fun makeItem(c: Context, vidInfo: NBCVideoInfo): VideoPageView {
       return VideoPageView(c, vidInfo, playlistId, freewheelAdView, listener, fragment)
    }
}

/*
 * Loads a YouTube video thumbnail into a thumbnail view, initializing the view's loader at most
 * once and reusing it for later binds. A YouTubeThumbnailHelper stored in the view's tag keeps
 * state across binds and the asynchronous initialization. Its initialize flag blocks a second
 * initialize call, isBound tells the callback whether the view is still bound, and videoId gives
 * the callback the latest id bound. onUnbind releases any loader and clears isBound. A failed
 * initialization is reported as a non-fatal and resets the helper, so the next bind tries again.
 * With no YouTube key, binding does nothing.
 */
package com.brarelia.newsappui.adapters.component

import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubeThumbnailLoader
import com.google.android.youtube.player.YouTubeThumbnailView
import com.brarelia.newsappui.R
import com.brarelia.newsappui.injection.D

/**
 * YouTube thumbnail Component, Does a bit of binding behaviour
 * on initialization too.
 * @param youtubeVideoId youtube video id (if url was http://www.youtube.com?v=420/ then this is 420)
 * @param id
 * YouTube thumbnail view Id
 * @default R.id.youtube_thumb
 */

class YouTubeComponent(id: Int = R.id.youtube_thumb,
        val youtubeVideoId: String) : Component<YouTubeThumbnailView>(id, YouTubeThumbnailView::class.java) {
    private val buildTypeVals = D.I().buildTypeVals
    private val crashManager = D.I().crashManager
    /**
     * Per-view state. release drops the loader and clears initialize, so the next onBind starts a
     * fresh initialization.
     */
    class YouTubeThumbnailHelper {
        var initialize = false
        var isBound = false
        var loader: YouTubeThumbnailLoader?= null
        var videoId: String? = null
        fun release() {
            loader?.release()
            loader = null
            initialize = false

        }
    }

    override fun onBind(view: YouTubeThumbnailView) {
        // skip if we don't have a youtube API key
        if (buildTypeVals.youTubeKey.isNullOrEmpty()) return

        view.setImageDrawable(null)
        // A recycled view keeps its helper, so an initialization already started is not repeated.
        val youtubeHelper = view.getTag(R.id.youtube_helper) as? YouTubeThumbnailHelper ?: YouTubeThumbnailHelper()
        view.setTag(R.id.youtube_helper, youtubeHelper)
        youtubeHelper.isBound = true
        youtubeHelper.videoId = youtubeVideoId

        if (!youtubeHelper.initialize) {
            youtubeHelper.initialize = true
            view.initialize(buildTypeVals.youTubeKey, object: YouTubeThumbnailView.OnInitializedListener {
                override fun onInitializationSuccess(view: YouTubeThumbnailView?, loader: YouTubeThumbnailLoader?) {
                    // Initialization may finish after onUnbind; then the new loader is released at
                    // once instead of kept.
                    if (youtubeHelper.isBound) {
                        youtubeHelper.videoId?.let { loader?.setVideo(it) }
                        youtubeHelper.loader = loader
                    } else {
                        loader?.release()
                        youtubeHelper.release()
                    }
                }

                override fun onInitializationFailure(view: YouTubeThumbnailView?, result: YouTubeInitializationResult?) {
                    result?.let {
                        crashManager.reportNonfatal(YouTubeInitializationException(it.name()), "YouTubeComponent:initialize")
                    }

                    youtubeHelper.release()
                }
            })
        } else {
            // If the loader is still null, initialization is pending, and its callback loads the
            // videoId stored above.
            youtubeHelper.loader?.setVideo(youtubeVideoId)
        }
    }

    override fun onUnbind(view: YouTubeThumbnailView) {
        val youTubeHelper = view.getTag(R.id.youtube_helper) as? YouTubeThumbnailHelper
        // While initialization is pending there is no loader yet; clearing isBound below makes the
        // callback release it.
        if (youTubeHelper?.loader != null) {
            youTubeHelper.release()
        }

        youTubeHelper?.isBound = false
    }
}

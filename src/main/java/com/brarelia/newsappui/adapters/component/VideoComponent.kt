/*
 * Binds a scalable video view and plays it muted. playVideo sets the source and prepares
 * asynchronously, then fades the view in and starts it; stopVideo stops playback, fades the view
 * out and hides it. The shared stopped flag lets a prepare that finishes after stopVideo skip
 * starting. The view's release listener and onUnbind both lead to stopVideo, and all four public
 * actions run inside safely, which prints and swallows any exception.
 */
package com.brarelia.newsappui.adapters.component

import android.content.Context
import android.net.Uri
import android.view.View
import com.brarelia.newsappui.views.NBCScalableVideoView

/**
 * Manages the View show and hiding behavior of a video view
 */
class VideoComponent protected constructor() : Component<NBCScalableVideoView>(0, NBCScalableVideoView::class.java) {
    lateinit var videoUri: Uri
    /**
     * Whether the video restarts when it reaches the end
     */
    var shouldLoop: Boolean = false
    /**
     * Set by stopVideo and cleared by playVideo, so a second stopVideo does nothing until the next
     * play.
     */
    var stopped: Boolean = false
    var view: NBCScalableVideoView? = null
    var context: Context? = null

    private fun safely(function: () -> Unit) = try { function() } catch (ex: Exception) {
        ex.printStackTrace();
    }

    override fun onBind(view: NBCScalableVideoView) {
        this.view = view
        view.setOnReleaseListener(object : NBCScalableVideoView.OnReleaseListener {
            override fun onRelease() {
                stopVideo()
            }
        })
    }

    override fun onUnbind(view: NBCScalableVideoView) {
        stopVideo()
        super.onUnbind(view)

    }

    fun pauseVideo() = safely {
        view?.apply {
            pause()
        }
    }

    fun playVideo() = safely {
        // videoUri must be assigned before this call; an unassigned lateinit throws here, and
        // safely swallows it.
        if (videoUri.toString().isNotEmpty() &&
                view != null &&
                view!!.isPlaying != true) {
            stopped = false
            view?.setDataSource(context, videoUri)

            view?.setLooping(shouldLoop)
            view?.invalidate()
            view?.prepareAsync {
                //async so we should double-check if the user has bailed as video is buffering
                if (stopped) return@prepareAsync
                view!!.animate().cancel()
                view!!.visibility = View.VISIBLE
                view!!.animate().alpha(1f) //fade video in
                it.setVolume(0f, 0f)
                it.start()
            }
        }
    }

    fun resumeVideo() = safely {
        view?.apply {
            start()
        }
    }

    fun stopVideo() = safely {
        this.view?.apply {
            if (stopped) return@apply
            stopped = true
            if (isPlaying) {
                stop()
            }
            animate().cancel()
            // The view becomes GONE only after the fade ends, so it disappears smoothly rather
            // than at once.
            animate().alpha(0f).withEndAction {
                this@VideoComponent.view!!.visibility = View.GONE
            }
        }
    }
}

/*
 * Ad player view that wires its visit-ad and play/pause buttons and follows a fragment lifecycle
 * stream. registerLifecycle maps each emitted NBCFragment.Lifecycle to the matching base-class
 * callback. Destroy ends the subscription through onDestroy. play and pause refresh the button
 * icon after the base class acts.
 */
package com.brarelia.newsappui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.brarelia.newsappcommon.views.FreewheelAdView
import com.brarelia.newsappui.R
import com.brarelia.newsappui.fragments.NBCFragment
import rx.Observable
import rx.Subscription

class MobileFreewheelAdView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FreewheelAdView(context, attributeSet, defStyleAttr) {

    private var lifecycleSubscription: Subscription? = null
    private val pauseButton: ImageView

    init {
        // These ids must already be in this view's hierarchy when init runs, or the click-listener
        // calls fail.
        findViewById<View>(R.id.visit_ad_button).setOnClickListener {
            // With no adManager the click does nothing.
            adManager?.visitAd()
        }
        pauseButton = findViewById<ImageView>(R.id.play_pause).apply {
            setOnClickListener {
                togglePlayPause()
            }
        }
    }

    override fun onDestroy() {
        // The subscription is dropped before teardown, so no later lifecycle event reaches the
        // view.
        lifecycleSubscription?.unsubscribe()
        super.onDestroy()
    }

    override fun pause() {
        super.pause()
        updatePlayPause()
    }

    override fun play() {
        super.play()
        updatePlayPause()
    }

    fun registerLifecycle(lifecycleObservable: Observable<*>) {
        // Every emitted item must be a Lifecycle, or the cast throws.
        lifecycleSubscription = lifecycleObservable.subscribe { given ->
            val lifecycle = given as NBCFragment.Lifecycle

            when (lifecycle) {
                is NBCFragment.Lifecycle.Destroy -> onDestroy()
                is NBCFragment.Lifecycle.Pause -> { }
                is NBCFragment.Lifecycle.Resume -> onResume()
                is NBCFragment.Lifecycle.Start -> onStart()
                is NBCFragment.Lifecycle.Stop -> onStop()
            }
        }
    }

    /**
     * Playing clears the icon and paused shows the play icon; with no adManager the icon is left
     * as it is.
     */
    override fun updatePlayPause() {
        if (adManager != null) {
            if (adManager!!.isPlaying) {
                pauseButton.setImageDrawable(null)
            }
            else {
                pauseButton.setImageResource(R.drawable.btn_play)
            }
        }
    }
}

/*
 * Cancels the ticker's pending frame on each scroll-state change; once scrolling is idle and the
 * ticker is running, it resumes immediately.
 */
package com.brarelia.newsappui.views

import androidx.recyclerview.widget.RecyclerView

class NBCTickerScrollListener : RecyclerView.OnScrollListener() {
    lateinit var ticker: NBCTickerView

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        ticker.removeCallbacks(ticker)
        if (newState == RecyclerView.SCROLL_STATE_IDLE && ticker.isRunning()) {
            ticker.restartAnimation(0)
        }
    }
}

/*
 * A WebView subclass for news stories that turns on JavaScript and DOM storage, sends page console
 * output to the app log and remembers the loaded item so the same story is not loaded twice. A
 * story JavaScript bridge is attached on resume and removed on pause. Text-selection action modes
 * are wrapped so the current one can be closed when a story is displayed.
 */
package com.brarelia.newsappui.web

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import com.google.android.gms.ads.MobileAds
import com.brarelia.newsappcommon.instrumentation.NBCLog
import com.brarelia.newsappcommon.model.storables.NewsItem
import com.brarelia.newsappui.injection.D

open class NBCWebView : NestedScrollWebView {
    private var actionMode: ActionMode? = null
    private val eventTracker = D.I().eventTracker
    /**
     * The item last passed to loadNewsItem. It is compared by id to skip reloads, and once it is
     * set, reload does nothing.
     */
    private var newsItem: NewsItem? = null
    /**
     * Set by the chrome client's onProgressChanged and returned by getProgress in place of the
     * superclass value.
     */
    private var progress: Int = 0
    /**
     * Bridge shown to page scripts as StoryJSInterface. Null means no bridge is attached.
     */
    private var storyJsInterface: StoryJSInterface? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        init()
    }

    private fun addJSInterface() {
        storyJsInterface?.let {
            addJavascriptInterface(it, "StoryJSInterface")
        }
    }

    private fun init() {
        // In a layout editor preview, all settings, cookie and ad setup is skipped.
        if (isInEditMode) return
        settings.run {
            javaScriptEnabled = true
            domStorageEnabled = true
            builtInZoomControls = false
            setSupportZoom(false)
            textZoom = D.I().textSizer.textSize
        }

        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
        MobileAds.registerWebView(this)

        settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

        webChromeClient = object : WebChromeClient() {
            @SuppressLint("LongLogTag")
            override fun onConsoleMessage(cm: ConsoleMessage): Boolean {
                val msg = "${cm.message()} -- From line ${cm.lineNumber()} of ${cm.sourceId()}"
                val messageLevel = cm.messageLevel()
                when {
                    messageLevel == ConsoleMessage.MessageLevel.ERROR -> NBCLog.e("NBCWEB", msg)
                    messageLevel == ConsoleMessage.MessageLevel.WARNING -> NBCLog.w("NBCWEB", msg)
                    messageLevel == ConsoleMessage.MessageLevel.LOG -> NBCLog.i("NBCWEB", msg)
                    messageLevel == ConsoleMessage.MessageLevel.DEBUG -> NBCLog.d("NBCWEB", msg)
                    messageLevel == ConsoleMessage.MessageLevel.TIP -> NBCLog.v("NBCWEB", msg)
                }
                return true
            }

            override fun onProgressChanged(view: WebView, newProgress: Int) {
                progress = newProgress
            }
        }

        overScrollMode = View.OVER_SCROLL_NEVER
    }

    private fun removeJSInterface() {
        // Removal runs on every pause and before each useJSInterface. Any failure is logged as a
        // warning and not thrown.
        try {
            removeJavascriptInterface("StoryJSInterface")
        } catch (e: Exception) {
            NBCLog.w("DEBUG", "", e)
        }
    }

    override fun getProgress(): Int {
        return progress
    }

    fun loadNewsItem(newsItem: NewsItem?) {
        newsItem?.let {
            //guard against reloading the story that's already displayed
            if (this.newsItem?.id != it.id) {
                // The item is stored before loading, so a second call with the same id made while
                // the page still loads is ignored and tracks no second open event.
                this.newsItem = newsItem

                NBCLog.d("NBCWebView", "Expanding Story: " + it.url)

                eventTracker.trackEventStoryOpen(it.id)

                loadUrl(it.url)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Pausing removes the bridge and onResume adds the current one back, so page scripts
        // cannot reach it while paused.
        removeJSInterface()
    }

    override fun onResume() {
        super.onResume()
        addJSInterface()
    }

    fun onStoryDisplayed() {
        // Calls the page's storyIsDisplayed function, takes focus, then finishes any selection
        // mode that ActionModeStateCallback recorded.
        loadUrl("javascript:storyIsDisplayed()")

        requestFocus()

        actionMode?.finish()
    }

    override fun reload() {
        // Only reload when no story has been loaded into this view.
        if (newsItem == null) {
            try {
                super.reload()
            } catch (e: Exception) {
                NBCLog.e("NBCWebView", "Failed to reload web view: ", e)
            }
        }
    }

    fun setTextZoom(zoom: Int) {
        // Writes only on a change. For example, calling with 100 while already at 100 leaves the
        // settings untouched.
        if (settings.textZoom != zoom) {
            settings.textZoom = zoom
        }
    }

    fun setVisibleHint(isVisible: Boolean) {
        if (isVisible) {
            // Calls the superclass directly, so this pauses or resumes the WebView without
            // removing or adding the JavaScript bridge that this class's onPause and onResume
            // handle.
            super.onResume()
        } else {
            super.onPause()
        }
    }

    // Wraps the callback so the current action mode is tracked.
    override fun startActionMode(callback: ActionMode.Callback): ActionMode {
        return super.startActionMode(ActionModeStateCallback(callback))
    }

    fun useJSInterface(storyJSInt: StoryJSInterface?) {
        // Removing first clears any bridge already registered under the same name. Passing null
        // leaves no bridge attached.
        removeJSInterface()
        storyJsInterface = storyJSInt
        addJSInterface()
    }

    /**
     * Forwards every call to the wrapped callback and holds actionMode from creation to
     * destruction, so onStoryDisplayed can finish a live mode.
     */
    private inner class ActionModeStateCallback(private val wrappedCallback: ActionMode.Callback) :
        ActionMode.Callback {
        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            return wrappedCallback.onActionItemClicked(mode, item)
        }

        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            actionMode = mode
            return wrappedCallback.onCreateActionMode(mode, menu)
        }

        override fun onDestroyActionMode(mode: ActionMode) {
            wrappedCallback.onDestroyActionMode(mode)
            actionMode = null
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            return wrappedCallback.onPrepareActionMode(mode, menu)
        }
    }
}

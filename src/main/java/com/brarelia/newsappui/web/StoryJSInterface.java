/*
 * Exposes callbacks that JavaScript in a WebView can invoke through its JavascriptInterface
 * methods. The three media callbacks log the id and post a ShowMediaItemEvent pairing it with
 * newsItemId, which the owner must assign before the page calls them. The two report callbacks
 * wrap the page's message in a dedicated runtime exception and send it as a nonfatal report. The
 * event bus, crash manager and tracker are looked up from D.I() when an instance is created.
 */
package com.brarelia.newsappui.web;

import android.webkit.JavascriptInterface;

import com.brarelia.newsappcommon.analyticssupport.AnalyticsEventTracker;
import com.brarelia.newsappcommon.instrumentation.CrashManager;
import com.brarelia.newsappcommon.instrumentation.NBCLog;
import com.brarelia.newsappui.busevents.ShowMediaItemEvent;
import com.brarelia.newsappui.injection.D;

import de.greenrobot.event.EventBus;

public class StoryJSInterface {

    private static final String TAG = "STORY_JS_INTERFACE";
    private EventBus eventBus = D.I().getEventBus();
    private CrashManager crashManager = D.I().getCrashManager();
    private AnalyticsEventTracker eventTracker = D.I().getEventTracker();

    /**
     * Assigned by the owning code, not the page; events carry null until it is set.
     */
    public String newsItemId;

    @JavascriptInterface
    public void viewImage(String id) {
        NBCLog.i(TAG, String.format("image id=%s", id));
        eventBus.post(new ShowMediaItemEvent(newsItemId, id));
    }

    @JavascriptInterface
    public void viewVideo(String id) {
        NBCLog.i(TAG, String.format("view video id=%s", id));
        eventBus.post(new ShowMediaItemEvent(newsItemId, id));
    }

    @JavascriptInterface
    public void viewSlideshow(String id) {
        NBCLog.i(TAG, String.format("slideshow id=%s", id));
        eventBus.post(new ShowMediaItemEvent(newsItemId, id));
    }

    /**
     * Separate exception types let script errors and unknown widgets be told apart in nonfatal
     * reports.
     */
    public static final class WebviewJavascriptException extends RuntimeException{
        public WebviewJavascriptException(String msg) {
            super(msg);
        }
    }

    @JavascriptInterface
    public void reportIssue(String msg) {
        crashManager.reportNonfatal(new WebviewJavascriptException(msg), "storyJsInterface");
    }

    public static final class WebviewUnknownWidgetException extends RuntimeException {
        public WebviewUnknownWidgetException(String msg) {
            super(msg);
        }
    }

    @JavascriptInterface
    public void reportUnknownWidget(String msg) {
        crashManager.reportNonfatal(new WebviewUnknownWidgetException(msg), "storyJsInterface");
    }

    @JavascriptInterface
    public void storyLoaded() {
    }
}

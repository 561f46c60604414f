package com.brarelia.newsappcommon.application;

import com.brarelia.newsappcommon.injection.D;

/**
 * Tasks run when the app comes to the foreground (the first activity starts) and stopped when
 * it goes to the background (the last activity stops).
 */
public class ApplicationResumeTasks {

    /**
     * Starts the feed wakeup alarm at the configured interval and starts the feeds service.
     */
    public void run() {
        D.I().getFeedServiceAlarm().start();
    }

    /**
     * Keeps the feed wakeup alarm, but at a slower interval.
     */
    public void stop() {
        D.I().getFeedServiceAlarm().stop();
    }
}

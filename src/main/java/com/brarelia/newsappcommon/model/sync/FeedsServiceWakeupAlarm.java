/*
 * Schedules repeating inexact wall-clock alarms that start the feeds service class named by
 * ApplicationVals. start installs the alarm at the configured interval and starts the service at
 * once. stop reinstalls it at three times that interval rather than cancelling it.
 */
package com.brarelia.newsappcommon.model.sync;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.brarelia.newsappcommon.application.ApplicationConfiguration;
import com.brarelia.newsappcommon.utils.ApplicationVals;

public class FeedsServiceWakeupAlarm {

    private final Application application;
    private final ApplicationConfiguration appConfig;
    private AlarmManager alarmManager;
    private Intent intent;

    public FeedsServiceWakeupAlarm(Application application, ApplicationConfiguration appConfig, ApplicationVals appVals) {
        this.application = application;
        this.appConfig = appConfig;
        this.alarmManager = (AlarmManager) application.getSystemService(Context.ALARM_SERVICE);
        // One Intent serves both the alarm's PendingIntent and the direct startService call.
        this.intent = new Intent(application, appVals.getFeedsServiceClass());
    }


    private void runFeedServiceAlarm(long intervalMillis) {
        int pendingFlags = 0;
        // FLAG_IMMUTABLE only exists from API 23, so older releases pass no flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingFlags = PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent pendingIntent =
                PendingIntent.getService(application, 0, intent, pendingFlags);

        // Same request code and intent match the earlier PendingIntent, so any old alarm is
        // removed and not doubled.
        alarmManager.cancel(pendingIntent);

        // Use the Android scheduler to run the feed service roughly once every interval.
        alarmManager.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis()
                + intervalMillis, intervalMillis, pendingIntent);
    }

    public void start() {
        // E.g. 900 seconds gives 900000 ms, first firing about 15 minutes from now.
        runFeedServiceAlarm(appConfig.getConfig().getFeedUpdateIntervalInSeconds() * 1000);

        // Start service if it's not running.
        application.startService(intent);
    }

    public void stop() {
        // E.g. 900 seconds gives 2700000 ms; the service is not started here.
        runFeedServiceAlarm(appConfig.getConfig().getFeedUpdateIntervalInSeconds() * 3000);
    }

}

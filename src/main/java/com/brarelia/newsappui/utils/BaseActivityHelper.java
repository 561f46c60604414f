/*
 * Mirrors an activity's lifecycle callbacks into analytics, crash keys, casting, StrictMode setup
 * and app resume tasks, and owns that activity's ActionBarHelper. onStart and onStop keep
 * application.runningActivities as a counter shared by all activities. The start that raises it to
 * 1 runs resume tasks, and the stop that drops it below 1 stops them. When the counter is 0,
 * onDestroy logs any event bus subscribers still registered. It also builds one-button alert
 * dialogs for network and notification failures.
 */
package com.brarelia.newsappui.utils;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarelia.newsappcommon.analyticssupport.AnalyticsEventTracker;
import com.brarelia.newsappcommon.application.ApplicationResumeTasks;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.chromecast.CastManager;
import com.brarelia.newsappcommon.instrumentation.CrashManager;
import com.brarelia.newsappcommon.instrumentation.NBCLog;
import com.brarelia.newsappcommon.utils.ApplicationVals;
import com.brarelia.newsappui.R;
import com.brarelia.newsappui.activities.NBCActivity;
import com.brarelia.newsappui.injection.D;

import de.greenrobot.event.CountingBus;
import de.greenrobot.event.EventBus;

/**
 * A helper for the NBCActivity
 */
public class BaseActivityHelper {

    private final NBCActivity activity;
    private final EventBus eventBus;
    private final ApplicationVals appVals;
    private final ActionBarHelper actionBarHelper;
    private final NBCApplication application;
    private final AnalyticsEventTracker eventTracker;
    private final CastManager castManager;
    private final CrashManager crashManager;
    /**
     * Each helper owns its own task object, and run and stop are called on whichever helper's
     * activity crosses the shared count.
     */
    private final ApplicationResumeTasks appTasks = new ApplicationResumeTasks();


    public BaseActivityHelper(NBCActivity activity,
                              AnalyticsEventTracker eventTracker,
                              NBCApplication application,
                              ApplicationVals appVals,
                              EventBus eventBus,
                              CrashManager crashManager,
                              CastManager castManager) {
        this.activity = activity;
        this.eventTracker = eventTracker;
        this.application = application;
        this.appVals = appVals;
        this.eventBus = eventBus;
        this.crashManager = crashManager;
        this.castManager = castManager;
        // The action bar helper is created here but set up only when onCreate runs, and
        // getActionBarHelper always returns this same instance.
        actionBarHelper = new ActionBarHelper(activity);
    }

    public ActionBarHelper getActionBarHelper() {
        return actionBarHelper;
    }

    public void onCreate() {
        actionBarHelper.onCreate();

        // In non-debug builds the thread policy is replaced with one that permits network access.
        // In debug builds the thread policy is left untouched.
        if (!D.I().isDebugMode()) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .permitNetwork()
                    .build());
        }

        if (D.I().isDebugMode()) {
            // In debug mode a leaked SQLite object is logged and then kills the process, so leaks
            // surface at once during development.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects()
                    .penaltyLog()
                    .penaltyDeath()
                    .build());
        }

        castManager.initCastContext(activity);
    }

    public void onDestroy() {
        // This only has an effect when no activity is counted as running and the bus is a
        // CountingBus. For example, after the last onStop drops the count to 0, any subscribers
        // that stay registered are each logged by name.
        if (0 == application.runningActivities && eventBus instanceof CountingBus) {
            CountingBus countingBus = ((CountingBus) eventBus);
            if (0 != countingBus.getCount()) {
                NBCLog.e("NBCApplication", "Went into background, but "
                        + countingBus.getCount() + " bus listeners still registered");
                for (Object object : countingBus) {
                    NBCLog.e("NBCApplication", "REGISTERED: " + object);
                }
            }
            D.I().getTextSizer().dumpSets();
        }

    }

    public void onPause() {
        eventTracker.activityPause();
        actionBarHelper.onPause();
    }

    public void onResume() {
        eventTracker.activityResume(activity);
    }

    public void onStart() {
        // The counter is incremented before it is written to the crash key, so crash reports
        // include this activity. A rise from 0 to 1 means the app came to the foreground, which
        // runs the resume tasks.
        application.runningActivities++;
        crashManager.set("running_activities", application.runningActivities);
        eventTracker.activityStart(activity);
        if (application.runningActivities == 1) {
            appTasks.run();
        }
    }

    public void onStop() {
        // The "< 1" check catches the drop from 1 to 0 and also any count that goes negative.
        application.runningActivities--;
        crashManager.set("running_activities", application.runningActivities);
        eventTracker.activityStop(activity);
        if (application.runningActivities < 1) {
            appTasks.stop();
        }
    }

    public void showNetworkErrorDialog() {
        // The single button only dismisses the dialog, and nothing else reacts to it.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.network_failure)
                .setPositiveButton(R.string.continue_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void showNoNotificationUrlDialog(String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // The layout is inflated with no parent so it can serve as a custom title. If the layout
        // has no title view, the dialog keeps the custom title without any text.
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.dialog_title, null, false);
        if (null != viewGroup) {
            builder.setCustomTitle(viewGroup);
            TextView titleView = (TextView) viewGroup.findViewById(R.id.title);
            if (null != titleView) {
                titleView.setText(title);
            }
        }

        builder.setMessage(R.string.notification_url_failure)
                .setPositiveButton(R.string.continue_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }
}

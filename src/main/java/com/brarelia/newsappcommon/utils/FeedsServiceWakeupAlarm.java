/*
 * Schedules FeedsService to receive "ACTION_REFRESH_ALL_DATA" on a repeating alarm and marks it
 * foreground or background. start() re-arms the alarm and launches the service if it is not
 * running, while stop() only sets the background flag and leaves the alarm set.
 */
package com.brarelia.newsappcommon.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.brarelia.newsappcommon.application.ApplicationConfiguration;
import com.brarelia.newsappcommon.model.FeedsService;

public class FeedsServiceWakeupAlarm {
	private PendingIntent pendingIntent;
	private AlarmManager alarmManager;
	private long interval;
	private Intent intent;
	private Context context;
	private SharedPreferences prefs = new ApplicationConfiguration().getAppPrefs();

	public FeedsServiceWakeupAlarm(Context context) {
		// The preference is in seconds with a default of 300, so the default interval is 300000
		// ms.
		interval = (long) 1000 * prefs.getLong("feedUpdateInterval", 300);
		this.context = context;
		alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		intent = new Intent(context, FeedsService.class);
		intent.setAction("ACTION_REFRESH_ALL_DATA");
	}

	public void start() {
		FeedsService.setInBackground(false);
		pendingIntent = PendingIntent.getService(context, 0, intent, 0);
		// Cancelling the matching PendingIntent first keeps repeated start() calls from stacking
		// alarms. RTC alarms do not wake a sleeping device.
		alarmManager.cancel(pendingIntent);
		alarmManager.setInexactRepeating(AlarmManager.RTC, System
				.currentTimeMillis() + interval, interval, pendingIntent);

		if (!FeedsService.isRunning()) {
			context.startService(intent);
		}
	}

	public void stop() {
		FeedsService.setInBackground(true);
	}

}

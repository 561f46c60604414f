/*
 * Runs the app's startup work in a fixed order on the calling thread. It records the screen size
 * class in GlobalVals, then builds the feed and config URLs from the installed package version. It
 * captures the WebView user agent and starts the push service with keys and tags read from stored
 * preferences, then sets the default font. Last, it fetches the app config and waits for it.
 * runAsync is separate: on its own background thread it starts analytics tracking and fetches the
 * SSL config, and nothing waits for it.
 */
package com.brarelia.newsappcommon.application;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Process;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.analyticssupport.EventTracker;
import com.brarelia.newsappcommon.model.data.DataHelpers;
import com.brarelia.newsappcommon.receivers.PushReceiver;
import com.brarelia.newsappcommon.utils.GlobalVals;
import com.brarelia.newsappcommon.views.NBCTextView;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApplicationStartupTasks {
	/**
	 * Used as the default for each push key, secret and sender id that the protected preferences
	 * do not hold.
	 */
	private static final String FIRST_RUN_CREDENTIALS = "z";

	private Application context;

	public ApplicationStartupTasks(Application context) {

		this.context = context;
	}

	/**
	 * getAppConfig blocks this call until its background task ends, so run returns only after the
	 * config fetch.
	 */
	public void run() {

		findDeviceType();
		generateFeedsURLS();
		generateUserAgent();
		setupPush();
		setFontType();

		getAppConfig();
	}

	public void runAsync() {

		new Thread(new Runnable() {

			@Override
			public void run() {

				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

				EventTracker.trackEventComscoreStart(context);

				new ApplicationConfiguration().retrieveAppConfigSSL();

			}

		}).start();
	}

	/**
	 * land shuts push down so that setupPush can call takeOff again with options read fresh from
	 * preferences.
	 */
	public void resetPush() {

		UAirship.land();
		setupPush();
	}

	private void getAppConfig() {

		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {

				new ApplicationConfiguration().retrieveAppConfig();

				return null;
			}

		};

		// Calling get right after execute makes the caller wait for the background fetch; any
		// failure, including an interrupt, is only printed.
		try {
			task.execute();
			task.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void findDeviceType() {

		// The mask keeps only the size bits of screenLayout. XLARGE sets all three flags, LARGE
		// and UNDEFINED set only the last two, and SMALL and NORMAL set none.
		int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

		if (screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			GlobalVals.isXLargeLayout = true;
		}

		if (screenSize != Configuration.SCREENLAYOUT_SIZE_SMALL && screenSize != Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			GlobalVals.isLargeLayout = true;
			GlobalVals.isLargeOrHDPILayout = true;
		}

	}

	private void setFontType() {

		NBCTextView.setDefaultFont(NBCApplication.getInstance().getAppVals().getFontType());
	}

	private void generateUserAgent() {

		// Only the first call creates the throwaway WebView, which is destroyed once it has
		// yielded the user agent.
		if (null == GlobalVals.userAgent) {
			WebView webView = new WebView(context);
			WebSettings webSettings = webView.getSettings();
			GlobalVals.userAgent = webSettings.getUserAgentString();
			webView.removeAllViews();
			webView.destroy();
		}
	}

	private void generateFeedsURLS() {

		// Get app version and generate the feed url based on that
		try {
			PackageInfo appInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

			GlobalVals.versionName = appInfo.versionName;

			try {
				// A name that parses below 1.0, such as "0.9", becomes "1.0". A name like "2.1.3"
				// fails to parse and is kept unchanged.
				final double DECIMAL_VERSION = Double.parseDouble(GlobalVals.versionName);
				if (DECIMAL_VERSION < 1.0) {
					GlobalVals.versionName = "1.0";
				}
			} catch (Exception e) {

			}

			// If getPackageInfo throws, versionName and versionCode keep their earlier values, and
			// the URLs below are built from those.
			GlobalVals.versionCode = appInfo.versionCode;

		} catch (Exception e) {

		}

		// Each URL is the common base plus versionName, "/", versionCode and a suffix. For
		// example, "1.0" and 42 give base + "1.0/42/feedconfig". The SSL config URL uses its own
		// base.
		GlobalVals.URL_FEED_TOP_INDEX = NBCApplication.getInstance().getAppVals().getUrlSectionFeedsCommon()
				+ GlobalVals.versionName + "/" + GlobalVals.versionCode + "/feedconfig";
		GlobalVals.URL_APP_CONFIG = NBCApplication.getInstance().getAppVals().getUrlSectionFeedsCommon()
				+ GlobalVals.versionName + "/" + GlobalVals.versionCode + "/appconfig";
		GlobalVals.URL_WEB_ASSETS = NBCApplication.getInstance().getAppVals().getUrlSectionFeedsCommon()
				+ GlobalVals.versionName + "/" + GlobalVals.versionCode + "/assets";
		GlobalVals.URL_APP_CONFIG_SSL = NBCApplication.getInstance().getAppVals().getUrlFeedsSsl()
				+ GlobalVals.versionName + "/" + GlobalVals.versionCode + "/appconfigssl";
	}

	/* Setup Push Notification Service */
	@SuppressLint("NewApi")
	private boolean setupPush() {

		// Load the default Airship options
		AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(context);

		SharedPreferences startupPrefs = PreferenceManager.getDefaultSharedPreferences(context);

		SharedPreferences airshipPrefs = new ApplicationConfiguration().getAppPrefs();
		SharedPreferences shDynamicAppConfigPrefs = new ApplicationConfiguration().getAppPrefsProtected();

		options.productionAppKey = shDynamicAppConfigPrefs.getString("kUrbanAirshipKey",
				FIRST_RUN_CREDENTIALS);
		options.productionAppSecret = shDynamicAppConfigPrefs.getString(
				"kUrbanAirshipSecret", FIRST_RUN_CREDENTIALS);

		options.developmentAppKey = shDynamicAppConfigPrefs.getString("kUrbanAirshipKeyDev",
				FIRST_RUN_CREDENTIALS);
		options.developmentAppSecret = shDynamicAppConfigPrefs.getString(
				"kUrbanAirshipSecretDev", FIRST_RUN_CREDENTIALS);

		options.gcmSender = shDynamicAppConfigPrefs.getString("kUrbanAirshipGCM sender id",
				FIRST_RUN_CREDENTIALS);

		options.transport = AirshipConfigOptions.TransportType.GCM.name();

		options.inProduction = true;

		// Set all options from above and initialize push
		UAirship.takeOff(context, options);

		// A single editor gathers every change below and is saved once near the end.
		SharedPreferences.Editor prefsEditor = airshipPrefs.edit();

		// Read tags from the JSON array stored in shared prefs
		String storedTagsJSON = airshipPrefs.getString("notificationTags", null);
		Set<String> newTags = new HashSet<String>();

		try {
			// Any parse failure skips the rest of this block, setTags included, and the catch
			// ignores it.
			JSONArray tagsJsonArray = new JSONArray(storedTagsJSON);
			JSONObject jSonTagObject;

			for (int tagIndex = 0; tagIndex < tagsJsonArray.length(); ++tagIndex) {
				jSonTagObject = new JSONObject(tagsJsonArray.optString(tagIndex));

				String tag = jSonTagObject.optString("tag");

				// A tag counts as enabled unless its preference is false. Enabled tags are written
				// back as true and sent, so tags switched off are left out of the set.
				if (airshipPrefs.getBoolean(DataHelpers.tagToTagPreference(context, tag), true)) {
					prefsEditor.putBoolean(DataHelpers.tagToTagPreference(context, tag), true);
					newTags.add(tag);
				}
			}

			// Send tags to push notification service
			PushManager.shared().setTags(newTags);

		} catch (Exception e) {

		}

		try {
			// Set push reciever
			setPushManagerReceiver();

			// If only the default preferences hold the push setting, that value wins (false if
			// unreadable). Otherwise airshipPrefs decides, with true as the default. Both branches
			// write the result into airshipPrefs, so later runs take the second branch.
			String pref_key_notifications = context.getResources().getString(R.string.pref_key_notifications);
			// If the push setting is only stored in the default prefs, use that value
			if (airshipPrefs.contains(pref_key_notifications) == false && startupPrefs.contains(pref_key_notifications)) {

				if (startupPrefs.getBoolean(pref_key_notifications, false)) {

					PushManager.enablePush();
					prefsEditor.putBoolean(pref_key_notifications, true);
				}
				else {

					// Disabling push also lands the push service, not just turning notifications
					// off.
					PushManager.disablePush();

					UAirship.land();
					prefsEditor.putBoolean(pref_key_notifications, false);
				}
			}
			else {
				// Otherwise use the value in airshipPrefs (enabled by default)
				if (airshipPrefs.getBoolean(pref_key_notifications, true)) {
					// Enable push notifications
					PushManager.enablePush();

					prefsEditor.putBoolean(pref_key_notifications, true);
				}
				else {
					// Disable push notifications
					PushManager.disablePush();

					UAirship.land();

					prefsEditor.putBoolean(pref_key_notifications, false);
				}
			}

			// Store the current quiet time settings if they haven't been stored yet
			String pref_key_quiet_time = context.getResources().getString(R.string.pref_key_quiet_time);
			// The quiet time flag is copied from the push library only once, when airshipPrefs
			// lacks it.
			if (airshipPrefs.contains(pref_key_quiet_time) == false) {
				prefsEditor.putBoolean(pref_key_quiet_time, PushManager.shared().getPreferences().isQuietTimeEnabled());
			}

			String pref_key_quiet_time_start = context.getResources().getString(R.string.pref_key_quiet_time_start);
			String pref_key_quiet_time_end = context.getResources().getString(R.string.pref_key_quiet_time_end);
			if (airshipPrefs.contains(pref_key_quiet_time_start) == false) {

				// qt holds the start time at index 0 and the end at index 1. When it is null, both
				// ends are set to the current time, giving an empty interval, and that interval is
				// stored.
				Date[] qt = PushManager.shared().getPreferences().getQuietTimeInterval();

				if (qt != null) {
					prefsEditor.putLong(pref_key_quiet_time_start, qt[0].getTime());
					prefsEditor.putLong(pref_key_quiet_time_end, qt[1].getTime());
				}
				else {
					PushManager.shared().getPreferences()
					.setQuietTimeInterval(new Date(System.currentTimeMillis()), new Date(System.currentTimeMillis()));
					prefsEditor.putLong(pref_key_quiet_time_start, System.currentTimeMillis());
					prefsEditor.putLong(pref_key_quiet_time_end, System.currentTimeMillis());
				}

			}

			// Apply changes if API is >= 9, else use commit
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
				// apply saves asynchronously on API 9 and above; older versions fall back to the
				// synchronous commit.
				prefsEditor.apply();
			}
			else {
				prefsEditor.commit();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Get push ID
		String apid = PushManager.shared().getAPID();

		// The push id is only logged here, and the method returns true on every path.
		Log.i("COMMON", "APID: " + apid);

		return true;
	}

	// Where push messages are handled.
	protected void setPushManagerReceiver() {
		// Set receiver for android push notification
		PushManager.shared().setIntentReceiver(PushReceiver.class);
	}

}

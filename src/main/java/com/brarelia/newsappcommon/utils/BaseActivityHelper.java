/*
 * Lifecycle and UI helper that an activity owns and calls from its own callbacks. onCreate sets up
 * the action bar, the display metrics and the analytics object, and onStart/onStop keep a
 * process-wide count of started activities so the background tasks start with the first one and
 * stop when none remain. onResume/onPause register and unregister the model-change receiver, save
 * favourites and history, and forward to web views and analytics. Much of what it writes lives in
 * GlobalVals statics and so is shared by every activity. It also builds the overflow, settings and
 * error dialogs on the wrapped activity.
 */
package com.brarelia.newsappcommon.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Process;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.analytics.SharedAnalytics;
import com.comscore.analytics.comScore;
import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.activities.SettingsActivity;
import com.brarelia.newsappcommon.activities.SplashActivity;
import com.brarelia.newsappcommon.adsupport.AdController;
import com.brarelia.newsappcommon.analyticssupport.EventTracker;
import com.brarelia.newsappcommon.application.ApplicationConfiguration;
import com.brarelia.newsappcommon.application.ApplicationResumeTasks;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.model.Model;
import com.brarelia.newsappcommon.model.data.NewsItem;
import com.brarelia.newsappcommon.receivers.ModelChangeReceiver;
import com.brarelia.newsappcommon.views.TextSizer;
import com.brarelia.newsappcommon.web.WebViewFactory;
import com.urbanairship.UAirship;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateManager;

public class BaseActivityHelper {

	protected Activity activity;
	/**
	 * Set only when the activity is an ActionBarActivity, so every use is null-checked and plain
	 * activities get no title or up-button changes.
	 */
	private ActionBarHelper actionBarHelper;
	/**
	 * Holds the last menu passed to onCreateOptionsMenu or onPrepareOptionsMenu, and is null until
	 * one of them runs.
	 */
	private Menu mainMenu;
	/**
	 * Each helper has its own instance; onStart and onStop decide from the shared
	 * runningActivities count when to run or stop it.
	 */
	private ApplicationResumeTasks appTasks = new ApplicationResumeTasks();
	/**
	 * Registered in onResume and unregistered in onPause, so it receives broadcasts only between
	 * those calls.
	 */
	private ModelChangeReceiver modelChangeReceiver = new ModelChangeReceiver();

	public BaseActivityHelper(Activity activity) {
		this.activity = activity;
	}

	public void stopFeedsService() {
		appTasks.stop();
	}

	/**
	 * Must run before onStart, since the analytics object created here is what the start, resume,
	 * pause and stop hooks forward to.
	 */
	public void onCreate() {
		if (activity instanceof ActionBarActivity) {
			ActionBar actionBar = ((ActionBarActivity) activity)
					.getSupportActionBar();
			actionBarHelper = new ActionBarHelper(activity, actionBar);
		}

		// A null assets field marks the first activity created in this process, so the display
		// size and magnifier heights are measured once and later rotations do not change them.
		if (GlobalVals.assets == null) {
			GlobalVals.assets = activity.getAssets();
			findDeviceWidthAndHeight();
			calculateMagnifierHeight();
		}

		if (!AdController.getInstance().isUpdated) {
			AdController.getInstance().getMoceanAdManifest();
		}

		setupActionBar();

		doOnInitAnalytics();
	}

	public void onStart() {
		// The count is raised before the check, so the first activity to start sees 1. When one
		// activity opens another, the new one's onStart runs before the old one's onStop, so the
		// count goes 1, 2, 1 and the tasks are not restarted.
		GlobalVals.runningActivities++;
		UAirship.shared().getAnalytics().activityStarted(activity);
		doOnStartAnalytics();

		if(GlobalVals.runningActivities==1) {
			appTasks.run(activity);
		}
	}

	/**
	 * Pairs with onPause. The receiver gets the app's "MODEL_DATA_CHANGE" broadcast and
	 * low-storage notices.
	 */
	public void onResume() {
		IntentFilter filter = new IntentFilter(
				"MODEL_DATA_CHANGE");
		// Add a second Action to receive storage low messages.
		filter.addAction(Intent.ACTION_DEVICE_STORAGE_LOW);
		activity.registerReceiver(modelChangeReceiver, filter);

		// Registers crash reporting on every resume, with the release or debug id picked by
		// ApplicationConfiguration.isDebugMode().
		checkForCrashes();
		doOnResumeAnalytics();
		WebViewFactory.onResume();
	}

	public void onPause() {

		// Saving runs on a low-priority thread that is never joined, so the pause does not wait
		// for it and the save may finish after the activity has stopped.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				// backup User's Data
				Model model = new Model();
				model.getFavourites().save();
				model.getHistory().save();
			}
		}).start();

		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered. The catch lets the web view and analytics pause run anyway.
		try {
			activity.unregisterReceiver(modelChangeReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		WebViewFactory.onPause();
		doOnPauseAnalytics();
	}

	public void onStop() {
		GlobalVals.runningActivities--;
		UAirship.shared().getAnalytics().activityStopped(activity);
		doOnStopAnalytics();

		if(GlobalVals.runningActivities<1) {
			appTasks.stop();
		}
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		activity.getMenuInflater().inflate(R.menu.menu_general, menu);
		mainMenu = menu;
		return true;
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		mainMenu = menu;
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem menuItem) {
		boolean handled = true;
		if(menuItem.getItemId() == R.id.menu_settings) {

			ActivityStarter.startNewActivity(activity, SettingsActivity.class, -1, 0);
		} else if (menuItem.getItemId() == android.R.id.home) {
			// This ID represents the Home or Up button.
			Intent upIntent = new Intent(activity, SplashActivity.class);
			// True when the activity was launched into another app's task. A new task starting at
			// SplashActivity is then built, so Up leads back into this app.
			if (NavUtils.shouldUpRecreateTask(activity, upIntent)) {
				// This activity is NOT part of this app's task, so create a
				// new task when navigating up, with a synthesized back stack.
				TaskStackBuilder.from(activity)
						.addNextIntent(upIntent).startActivities();
			}

			// The activity finishes in both cases; inside the app's own task this returns to
			// whatever is below it.
			activity.finish();
		} else {
			// Unknown items report false, so the calling activity can handle them itself.
			handled = false;
		}
		return handled;
	}

	private void checkForUpdates() {
		UpdateManager.register(activity, NBCApplication
				.getInstance().getAppVals().getHockeyIDBeta());
	}

	private void checkForCrashes() {
		if (!ApplicationConfiguration.isDebugMode()) {
			Log.i("NewsApp", "use release report");
			CrashManager.register(activity, NBCApplication
					.getInstance().getAppVals().getHockeyIDRetail());
		} else {
			Log.i("NewsApp", "use dev report");
			CrashManager.register(activity, NBCApplication
					.getInstance().getAppVals().getHockeyIDBeta());
		}
	}

	/**
	 * Stores portrait-oriented sizes: in landscape the display's height and width are swapped. For
	 * example, a 1280x720 landscape display gives deviceWidth 720 and deviceHeight 1280.
	 */
	public void findDeviceWidthAndHeight() {
		Display display = activity.getWindowManager().getDefaultDisplay();
		if (display != null) {
			if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				GlobalVals.deviceWidth = display.getHeight();
				GlobalVals.deviceHeight = display.getWidth();
			} else {
				GlobalVals.deviceWidth = display.getWidth();
				GlobalVals.deviceHeight = display.getHeight();
			}

		}
	}

	/**
	 * Reads deviceWidth, so it must follow findDeviceWidthAndHeight. For example, width 720 and a
	 * 56 px action bar give magnifierHeight 56 + 720 * 0.5625 = 461 and magnifierTitleHeight 461 -
	 * 664 * 0.5625 = 87.5, which is actionBarHeight * 1.5625 for any width.
	 */
	private void calculateMagnifierHeight() {
		float ratio = GlobalVals.sixteen_nine_ratio;

		int actionBarHeight = (int) activity.getResources().getDimension(
				R.dimen.actionBarHeight);
		GlobalVals.magnifierHeight = actionBarHeight + GlobalVals.deviceWidth
				* ratio;

		// For top Storylines
		// since width is lesser if actionBar is present, the height calculated
		// from width must be subtracted by the height of the actionBar to give
		// the actual height of the image
		GlobalVals.magnifierTitleHeight = GlobalVals.magnifierHeight
				- (GlobalVals.deviceWidth - actionBarHeight) * ratio;
	}

	public void setupActionBar() {
		if (actionBarHelper != null) {
			actionBarHelper.enableUpAffordance();
		}
	}

	/**
	 * Three cases. A cached item with a non-empty title uses that title, except that "cover" in
	 * any letter case becomes "Top Stories". A cached item with an empty title leaves the bar
	 * unchanged. No cached item sets "Top Stories".
	 */
	public void setActionBarTitleFromSectionId(int sectionId,
			boolean clearSubtitleSignal) {
		if (new Model().getNewsItemCached(sectionId) != null) {
			String title = null;
			title = new Model().getNewsItemCached(sectionId).getTitle();
			if (!TextUtils.isEmpty(title)) {
				if (title.compareToIgnoreCase(GlobalVals.TOP_STORIES_ORIGINAL_ID) == 0) {
					title = GlobalVals.COVER_SECTION_TITLE;
				}
				if (actionBarHelper != null) {
					actionBarHelper
							.setActionBarTitle(title, clearSubtitleSignal);
				}
			}
		} else {
			if (actionBarHelper != null) {
				actionBarHelper.setActionBarTitle(
						GlobalVals.COVER_SECTION_TITLE, clearSubtitleSignal);
			}
		}
	}

	public ActionBarHelper getActionBarHelper() {
		return actionBarHelper;
	}

	public Menu getMainMenu() {
		return mainMenu;
	}

	public void setMainMenu(Menu mainMenu) {
		this.mainMenu = mainMenu;
	}

	/**
	 * Shows nothing if inflating yields null. The text-size and app-info buttons are wired only if
	 * the layout contains them, and the width and x position are applied after show().
	 */
	public void showOverflow(final TextSizer textSizer) {
		LayoutInflater layoutInflater = LayoutInflater.from(activity);
		ViewGroup parent = null;
		ViewGroup customTitleView = (ViewGroup) layoutInflater.inflate(
				R.layout.menu_dropdown, parent, false);
		if (customTitleView != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setView(customTitleView);
			final AlertDialog alert = builder.create();
			View textSizerButton = customTitleView
					.findViewById(R.id.textSizeButton);
			setupOverflowSizerClick(textSizer, alert, textSizerButton);

			setupOverflowSettingsClick(customTitleView, alert);
			alert.show();
			setupOveflowDimens(alert);
		}
	}

	private void setupOveflowDimens(final AlertDialog alert) {
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
		layoutParams.copyFrom(alert.getWindow().getAttributes());
		layoutParams.width = (int) activity.getResources().getDimension(
				R.dimen.dropdown_width);
		// Puts the dialog's right edge at the current screen width (deviceHeight in landscape).
		// For example, 720 - 300 gives x = 420.
		layoutParams.x = (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				? GlobalVals.deviceHeight : GlobalVals.deviceWidth) - layoutParams.width;
		alert.getWindow().setAttributes(layoutParams);
	}

	private void setupOverflowSizerClick(final TextSizer textSizer,
			final AlertDialog alert, View textSizerButton) {
		if (textSizerButton != null) {
			textSizerButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alert.dismiss();
					textSizer.toggle();
				}
			});
		}
	}

	private void setupOverflowSettingsClick(ViewGroup customTitleView,
			final AlertDialog alert) {
		View appInfoButton = customTitleView
				.findViewById(R.id.appInfoButton);
		if (appInfoButton != null) {
			appInfoButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ActivityStarter.startNewActivity(activity, SettingsActivity.class, -1, 0);
					alert.dismiss();
				}
			});
		}
	}

	/**
	 * The given string becomes a custom title only when the dialog_title layout and its title view
	 * are found. The message is always notification_url_failure, and the button only dismisses.
	 */
	public void showNoNotificationUrlDialog(String notificationDialogString) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		LayoutInflater layoutInflater = LayoutInflater.from(activity);
		ViewGroup parent = null;
		ViewGroup customTitleView = (ViewGroup) layoutInflater.inflate(
				R.layout.dialog_title, parent, false);
		if (customTitleView != null) {
			builder.setCustomTitle(customTitleView);
			TextView titleView = (TextView) customTitleView
					.findViewById(R.id.title);

			if (titleView != null) {
				titleView.setText(notificationDialogString);
			}
		}

		builder.setMessage(R.string.notification_url_failure).setPositiveButton(
				R.string.continue_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public void showNetworkErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setMessage(R.string.network_failure).setPositiveButton(
				R.string.continue_button, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();

					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Close dismisses the dialog and finishes this activity; cancel only dismisses it.
	 */
	public void showNetworkErrorDialogFirstRun() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setMessage(R.string.network_failure_first_run)
				.setPositiveButton(R.string.close_app,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
								activity.finish();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});

		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Start analytics session. Called on app initialization only
	 */
	private void doOnInitAnalytics() {
		// GlobalVals.analytics is static, so this block runs once per process, from the first
		// onCreate; later activities reuse the same object.
		if (GlobalVals.analytics == null) {

			SharedPreferences sharedPrefs = new ApplicationConfiguration()
					.getAppPrefs();

			// A saved preference overrides the suite id, and the string resource is the default.
			// The debug flag picks both the key and the default: a release build reads
			// "omnitureSuiteProduction" and falls back to adobe_analytics_prod.
			String omnitureSuiteId = null;
			if (!ApplicationConfiguration.isDebugMode()) {
				omnitureSuiteId = sharedPrefs
						.getString("omnitureSuiteProduction", activity
								.getResources().getString(
										R.string.adobe_analytics_prod));
			} else {
				omnitureSuiteId = sharedPrefs
						.getString("omnitureSuiteDevelopment", activity
								.getResources().getString(
										R.string.adobe_analytics_dev));
			}

			GlobalVals.analytics = new SharedAnalytics(
					activity.getResources().getString(
							R.string.google_analytics_id), omnitureSuiteId,
					"analytics.newsapp.example");

			GlobalVals.analytics.startAnalytics(activity, NBCApplication
					.getInstance().getAppVals().getFullappname());

			EventTracker.setupPersistedOmnitureProps(activity);
		}

	}

	/**
	 * Start analytics session. Called each time
	 */
	private void doOnStartAnalytics() {
		if (GlobalVals.analytics != null) {
			GlobalVals.analytics.onStartActivity(activity);
		}
	}

	/**
	 * Start analytics session. Called each time
	 */
	private void doOnResumeAnalytics() {
		if (GlobalVals.analytics != null) {
			GlobalVals.analytics.onResumeActivity(activity);
		}
		// comScore is told of each foreground entry even when the shared analytics object is null;
		// doOnPauseAnalytics makes the matching exit call.
		comScore.onEnterForeground();
	}

	/**
	 * End analytics session. Called each time
	 */
	private void doOnStopAnalytics() {
		if (GlobalVals.analytics != null) {
			GlobalVals.analytics.onStopActivity(activity);
		}

	}

	/**
	 * End analytics session. Called each time
	 */
	private void doOnPauseAnalytics() {
		if (GlobalVals.analytics != null) {
			GlobalVals.analytics.onPauseActivity();
		}
		comScore.onExitForeground();
	}

}

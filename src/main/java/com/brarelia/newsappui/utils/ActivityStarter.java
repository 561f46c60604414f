/*
 * Static helpers that build Android intents and start activities for feedback email, the main
 * screen, settings, slideshows, images, browsers, the share chooser and intent-style URIs. Most
 * start paths end in startActivitySafely, which catches ActivityNotFoundException, shows a short
 * no-app toast and reports a nonfatal to the crash manager. launchIntentOrStore reads package,
 * scheme, action and category from the URI fragment and falls back to the package's store listing.
 * The share chooser can attach a broadcast PendingIntent so that ShareBroadcast reports the chosen
 * app to the event tracker. App names, config, crash reporting and referrer tagging all come from
 * D.I().
 */
package com.brarelia.newsappui.utils;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.brarelia.newsappcommon.analyticssupport.AnalyticsAction;
import com.brarelia.newsappcommon.instrumentation.NBCLog;
import com.brarelia.newsappcommon.utils.DeviceInfoUtils;
import com.brarelia.newsappui.R;
import com.brarelia.newsappui.activities.ImageActivity;
import com.brarelia.newsappui.activities.SlideShowActivity;
import com.brarelia.newsappui.injection.D;
import com.brarelia.newsappui.settings.SettingType;
import com.brarelia.newsappui.settings.SettingsActivity;
import com.brarelia.newsappui.web.customtabs.CustomTabActivityHelper;

import java.util.HashMap;
import java.util.Map;

public class ActivityStarter {

    /**
     * create an intent to send an email to our feedback email address
     *
     * @param context an Android context
     * @return an intent
     */
    public static Intent getFeedbackEmailIntent(Context context) {
        // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps, and EXTRA_EMAIL
        // supplies the recipient.
        Intent feedbackIntent = new Intent(Intent.ACTION_SENDTO);
        feedbackIntent.setData(Uri.parse("mailto:"));
        feedbackIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@newsapp.example"});
        feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, D.I().getAppVals().getFullappname());
        // The leading separators leave empty space for the user to type above the diagnostic block
        // of app version, build, template hash, OS, device model and user agent.
        feedbackIntent.putExtra(Intent.EXTRA_TEXT, "\n\r\n\r\n\r\n\r" +
                "App Version:\n\r" + DeviceInfoUtils.getAppVersion(context) + "\n\r" +
                "\n\r" + "Build info:\n\r" + DeviceInfoUtils.getBuildInfo() + "\n\r" + "\n\r" +
                "Template hash: " + D.I().getTemplateHelpers().getTemplateVersion() + "\n\r" + "\n\r" +
                "OS Version:\n\r" + DeviceInfoUtils.getOSVersion() + "\n\r" + "\n\r" +
                "Device model:\n\r" + DeviceInfoUtils.getDeviceName() + "\n\r" + "\n\r" +
                "User Agent:\n\r" + DeviceInfoUtils.getUserAgent());

        return feedbackIntent;
    }

    public static Intent getMainActivityIntent(Context context, Bundle extras) {
        Intent mainIntent = new Intent();
        // The action is the package name followed directly by a resource suffix with no separator
        // added, so the main activity is found through an intent filter rather than by class.
        mainIntent.setAction(context.getPackageName() + context.getResources().getString(R.string.activity_intent_suffix));
        // CLEAR_TOP drops any activities above an existing main instance, and NEW_TASK lets a
        // non-activity context start it.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (extras != null) {
            mainIntent.putExtras(extras);
        }
        return mainIntent;
    }

    /**
     * Builds an explicit intent for the given class without starting it. Null extras leave the
     * intent without extras.
     */
    public static Intent getNewActivityIntent(Context context, Class newActivityClass, Bundle extras) {
        Intent activityIntent = new Intent();
        activityIntent.setClass(context, newActivityClass);
        if (null != extras) {
            activityIntent.putExtras(extras);
        }
        return activityIntent;
    }

    public static void launchExternal(final Context context, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The intent is started only when at least one activity resolves it. With no handler
        // nothing happens, and no toast is shown.
        if (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            ActivityStarter.startActivitySafely(context, intent);
        }
    }

    public static void launchIntentOrStore(Context context, Uri uri) {
        // Requires a URI with a fragment, because the parser splits the fragment without checking
        // it.
        Intent intent = parseIntentFromIntentUri(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // The plain startActivity call is used here rather than startActivitySafely, so that a
            // failure reaches the store fallbacks instead of only showing a toast.
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            D.I().getCrashManager().reportNonfatal(e, "launchIntent");
            // no app for this, try store
            if (intent.getPackage() == null) {
                NBCLog.w("ActivityStart", "No package name found in " + uri);
                return;
            }

            try {
                // A market: URI needs an installed store app. If none exists, the
                // ActivityNotFoundException is caught just below.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + intent.getPackage()))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException anfe) {
                // fall back to the Google Play web url instead of the market url
                if (!D.I().getApplication().isAmazonFlavor()) {
                    // The web listing can open in any browser, and startActivitySafely covers the
                    // case where none exists.
                    startActivitySafely(context, new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + intent.getPackage())));
                } else {
                    Toast.makeText(context, R.string.no_app_found, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Example: the fragment "Intent;scheme=foo;package=a.b;end" splits into four entries. "Intent"
     * and "end" have no "=" and are ignored. scheme=foo replaces the URI scheme, and package=a.b
     * becomes the intent's target package.
     */
    private static Intent parseIntentFromIntentUri(Uri uri) {
        String[] splitFragment = uri.getFragment().split(";");

        // clone the uri for rebuilding
        Uri.Builder ub = uri.buildUpon();
        // The intent starts as ACTION_VIEW. An action entry in the fragment overrides it, and the
        // data is replaced by the rebuilt URI at the end.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        // read package, scheme, action and category from the fragment
        for (String el : splitFragment) {
            // A limit of 2 keeps any further "=" inside the value, so "action=x=y" gives the key
            // "action" and the value "x=y".
            String[] splitSelector = el.split("=", 2);
            if (splitSelector.length == 2) {
                if ("package".equals(splitSelector[0])) {
                    intent.setPackage(splitSelector[1]);
                } else if ("scheme".equals(splitSelector[0])) {
                    ub.scheme(splitSelector[1]);
                } else if ("action".equals(splitSelector[0])) {
                    intent.setAction(splitSelector[1]);
                } else if ("category".equals(splitSelector[0])) {
                    intent.addCategory(splitSelector[1]);
                }
            }
        }

        // set the data with the built uri
        intent.setData(ub.build());
        // The builder rewrites only the scheme, so the returned data keeps the original path,
        // query and fragment.
        return intent;
    }

    /**
     * Starts the intent chooser dialog
     */
    public static void showSystemShareDialog(Context context, String shareSubject, String shareBody,
                                             AnalyticsAction shareAction, Map mapToBeIncluded) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
        sendIntent.setType("text/plain");

        Intent broadcast = null;
        if (shareAction != null) {
            broadcast = new Intent(context, ShareBroadcast.class);
            // The enum is stored by name, and ShareBroadcast turns it back with
            // AnalyticsAction.valueOf.
            broadcast.putExtra("SHARE_ACTION", shareAction.name());
            if (mapToBeIncluded != null) {
                // The map is copied into a HashMap so it can travel as a Serializable extra, and
                // ShareBroadcast reads it back under the same key.
                broadcast.putExtra("ADOBE_MAP", new HashMap(mapToBeIncluded));
            }
        }

        Intent finalIntent;
        // The chooser overload that takes an IntentSender is used only from API 22 and only when a
        // share action was given. Otherwise the plain chooser is used and the chosen app is never
        // reported.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1 && broadcast != null) {
            // The chooser fills EXTRA_CHOSEN_COMPONENT in, so the PendingIntent must be mutable;
            // FLAG_MUTABLE exists only from API 31. Request code 0 with FLAG_UPDATE_CURRENT
            // makes every share reuse one PendingIntent and replace its extras.
            int flags = android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S ? 0 : PendingIntent.FLAG_MUTABLE;
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, broadcast, flags | PendingIntent.FLAG_UPDATE_CURRENT);
            finalIntent = Intent.createChooser(sendIntent, "Share", pi.getIntentSender());
        } else {
            finalIntent = Intent.createChooser(sendIntent, "Share");
        }
        // setFlags replaces every flag on the chooser intent with NEW_TASK, which lets callers
        // pass a non-activity context.
        finalIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        ActivityStarter.startActivitySafely(context, finalIntent);
    }

    /**
     * Never rethrows ActivityNotFoundException. On failure it shows a short no-app toast and
     * reports a nonfatal to the crash manager.
     */
    public static void startActivitySafely(Context context, Intent activityIntent) {
        try {
            context.startActivity(activityIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.no_app_found, Toast.LENGTH_SHORT).show();
            D.I().getCrashManager().reportNonfatal(e, "ActivityStarter:startActivitySafely");
        }
    }

    public static void startBrowser(Context context, Uri uri) {
        // The default fallback, used when a custom tab can't be shown, opens the URI in an
        // external browser.
        startBrowser(context, uri, new CustomTabActivityHelper.CustomTabFallback() {
            @Override
            public void openUri(Context context, Uri uri) {
                startExternalBrowser(context, uri);
            }
        });
    }

    public static void startBrowser(Context context, Uri uri, CustomTabActivityHelper.CustomTabFallback fallback) {
        // Only http and https URIs go through a custom tab. Any other scheme, for example mailto:,
        // or a URI with no scheme goes to startExternalBrowser as a VIEW intent.
        if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
            startExternalBrowser(context, uri);
        } else {
            // The app referrer parameter is added before the tab is built, so the tab loads the
            // tagged URI.
            uri = D.I().getAppReferrerHelper().addAppReferrerParam(uri);
            // The tab takes its toolbar colours from app resources. It slides in from the right
            // when opening and uses the platform slide animations in the opposite direction when
            // closing.
            CustomTabsIntent intent = new CustomTabsIntent.Builder()
                    .setToolbarColor(ContextCompat.getColor(context, R.color.actionbar_bg))
                    .setSecondaryToolbarColor(ContextCompat.getColor(context, R.color.menu_tint))
                    .setStartAnimations(context, R.anim.slide_in_right, R.anim.slide_out_left)
                    .setExitAnimations(context, android.R.anim.slide_in_left, android.R.anim.slide_out_right)
                    .setShowTitle(true)
                    .build();
            // CustomTabActivityHelper decides whether to open the tab or call the given fallback
            // with this context and URI.
            CustomTabActivityHelper.openCustomTab(context, intent, uri, fallback);
        }
    }

    public static void startExternalBrowser(Context context, Uri uri) {
        uri = D.I().getAppReferrerHelper().addAppReferrerParam(uri);
        Intent browserIntent = new Intent();
        browserIntent.setAction(Intent.ACTION_VIEW);
        browserIntent.setData(uri);
        // NEW_DOCUMENT gives the browser its own recents entry, and NO_HISTORY keeps that activity
        // off the back stack once the user leaves it.
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivitySafely(context, browserIntent);
    }

    public static void startImageActivity(Context context, String targetId, String imageUrl) {
        Intent intent = new Intent(context, ImageActivity.class);
        // The image URL travels as the intent data, and the target id travels under the key
        // "hostid".
        intent.setData(Uri.parse(imageUrl));
        intent.putExtra("hostid", targetId);
        startActivitySafely(context, intent);
    }

    public static void startMainActivity(Context context, Bundle extras) {
        // Builds the filter-based main intent, which clears the top of the stack, and starts it
        // with the no-app fallback.
        startActivitySafely(context, getMainActivityIntent(context, extras));
    }

    public static void startNotificationSettings(Context context) {
        startSettings(context, SettingType.NOTIFICATION_SETTINGS);
    }

    public static void startSettings(Context context) {
        // A null type adds no settingType extra, so SettingsActivity gets no extras at all.
        startSettings(context, null);
    }

    private static void startSettings(Context context, SettingType type) {
        startSettings(context, type, null);
    }

    /**
     * The type is stored by ordinal under "settingType", so reordering the SettingType constants
     * changes what each stored int means.
     */
    private static void startSettings(Context context, SettingType type, Bundle extras) {
        if (null != type) {
            if (extras == null) {
                // A capacity of one covers the single entry. A bundle passed in by the caller is
                // modified in place.
                extras = new Bundle(1);
            }
            extras.putInt("settingType", type.ordinal());
        }
        startActivitySafely(context, ActivityStarter.getNewActivityIntent(context, SettingsActivity.class, extras));
    }

    public static void startShareAppEmailIntent(Context context) {
        Intent shareAppEmailIntent = new Intent(Intent.ACTION_SEND);
        shareAppEmailIntent.putExtra(Intent.EXTRA_SUBJECT, D.I().getAppVals().getFullappname());
        shareAppEmailIntent.setType("text/plain");
        // The app store URL from config follows blank separators in the body, and createChooser
        // makes the system show a picker.
        shareAppEmailIntent.putExtra(Intent.EXTRA_TEXT, String.format("Try this cool app\n\r\n\r%s", D.I().getAppConfig().getAppstoreUrl()));
        startActivitySafely(context, Intent.createChooser(shareAppEmailIntent, "Share"));
    }

    /**
     * Opens a slideshow at the given position with no host id.
     */
    public static void startSlideShow(Context context, String hostUrl, int startPosition) {
        startSlideShow(context, hostUrl, null, startPosition);
    }

    /**
     * Opens a slideshow for the given host id at position 0.
     */
    public static void startSlideShow(Context context, String hostUrl, String hostId) {
        startSlideShow(context, hostUrl, hostId, 0);
    }

    private static void startSlideShow(Context context, String hostUrl, String hostId, int startPosition) {
        Intent intent = new Intent(context, SlideShowActivity.class);
        intent.setData(Uri.parse(hostUrl));
        // hostId may be null, in which case the extra is stored as null.
        intent.putExtra("extra.hostid", hostId);
        intent.putExtra("extra.startPos", startPosition);
        startActivitySafely(context, intent);
    }

    /**
     * A plain holder for a URI to open, with no behaviour of its own.
     */
    public static class StartBrowserEvent {
        public Uri uri;

        public StartBrowserEvent(Uri uri) {
            this.uri = uri;
        }
    }

    /**
     * Receives the chooser callback. It tracks a share only on API 22 and above, when
     * EXTRA_CHOSEN_COMPONENT holds a ComponentName and a SHARE_ACTION extra is present.
     */
    public static class ShareBroadcast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getExtras() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                Object shareComponent = intent.getExtras().get(Intent.EXTRA_CHOSEN_COMPONENT);
                if (shareComponent instanceof ComponentName && intent.getExtras().get("SHARE_ACTION") != null) {
                    PackageManager pm = context.getPackageManager();
                    ComponentName componentName = (ComponentName) shareComponent;
                    try {
                        // The chosen app is reported by its label, looked up from the package's
                        // ApplicationInfo. Failures are caught and printed, so the receiver does
                        // not crash. These include a package that can't be found and a
                        // SHARE_ACTION name that valueOf rejects.
                        String appName = pm.getApplicationLabel(pm.getApplicationInfo(componentName.getPackageName(),
                                PackageManager.GET_META_DATA)).toString();
                        // This is null when no map was included at share time, and it is passed to
                        // the tracker as it is.
                        HashMap adobeMap = (HashMap) intent.getSerializableExtra("ADOBE_MAP");
                        D.I().getEventTracker().trackShareAction(AnalyticsAction.valueOf(intent.getStringExtra("SHARE_ACTION")),
                                appName, adobeMap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

}

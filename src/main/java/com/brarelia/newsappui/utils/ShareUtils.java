package com.brarelia.newsappui.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brarelia.newsappcommon.instrumentation.NBCLog;
import com.brarelia.newsappui.R;
import com.brarelia.newsappui.views.ShareableNewsItem;

/**
 * Share and Save Utilities
 */
public final class ShareUtils {

  /**
   * Always throws, so the class is used only through its static members.
   */
  public ShareUtils() {
    throw new UnsupportedOperationException("static util class; do not instantiate");
  }

  /**
   * Return the user-visible name of the application associated with the given package name (from
   * the {@link PackageManager}), or the package name itself if no app name could be found and package name is not
   * empty.
   * <p>
   * If no application name can be found and packageName is null or empty then return the literal string "(unknown)".
   */
  public static String getAppName(Context context, String packageName) {
    PackageManager packageManager = context.getPackageManager();
    ApplicationInfo appInfo = null;
    try {
      appInfo = packageManager.getApplicationInfo(packageName, 0 /* flags */);
    } catch (PackageManager.NameNotFoundException e) {
      // A package that is not installed is logged and handled by the fallback below.
      NBCLog.w("DEBUG", "", e);
    }
    if (appInfo != null) {
      final CharSequence appName = packageManager.getApplicationLabel(appInfo);
      if (appName != null) {
        return appName.toString();
      }
    }

    return TextUtils.isEmpty(packageName) ? "(unknown)" : packageName;
  }

  /**
   * Return an {@link Intent#ACTION_SEND} intent to share {@code text} (with an optional {@code title}).
   */
  public static Intent getShareIntent(String title, String text) {
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    if (!TextUtils.isEmpty(title)) {
      shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
    }
    if (!TextUtils.isEmpty(text)) {
      shareIntent.putExtra(Intent.EXTRA_TEXT, text);
    }
    return shareIntent;
  }

  /**
   * Return an {@link Intent#ACTION_SEND} intent to share {@code text} (with an optional {@code title}) to a specific component.
   *
   * @param title         Optional. Title to include in the share action
   * @param text          The text to share
   * @param componentName The component to share to
   */
  public static Intent getShareIntent(String title, String text, ComponentName componentName) {
    Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setComponent(componentName);
    shareIntent.setType("text/plain");
    if (!TextUtils.isEmpty(title)) {
      shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
    }
    if (!TextUtils.isEmpty(text)) {
      shareIntent.putExtra(Intent.EXTRA_TEXT, text);
    }
    return shareIntent;
  }

  /**
   * Return an {@link Intent#ACTION_SEND} intent to share {@code text} (with an optional {@code title}) to a specific package.
   *
   * @param title       Optional. Title to include in the share action
   * @param text        The text to share
   * @param resolveInfo The activity to share to
   */
  public static Intent getShareIntent(String title, String text, ResolveInfo resolveInfo) {
    ActivityInfo activityInfo = resolveInfo.activityInfo;
    return getShareIntent(title, text, new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name));
  }

  /**
   * Show a toast indicating saved/removed status
   *
   * @param saved   Whether item has been saved
   * @param context Activity context
   */
  public static void showSavedToast(boolean saved, Context context) {
    Toast saveNotification = new Toast(context);
    saveNotification.setDuration(Toast.LENGTH_SHORT);
    showSavedToastInternal(saved, context, saveNotification);
  }

  /**
   * Uses the custom toast layout; its R.id.title view shows "saved" or "removed" depending on the
   * flag.
   */
  private static void showSavedToastInternal(boolean saved, Context context, Toast toast) {
    View toastContent = ((Activity) context).getLayoutInflater().inflate(R.layout.toast, null, false);

    TextView textView = toastContent.findViewById(R.id.title);
    String toastMsg = context.getResources().getString(saved ? R.string.saved : R.string.removed);
    textView.setText(toastMsg);
    toast.setView(toastContent);
    toast.show();
  }

  /**
   * Event carrying the news item to share.
   */
  public static class ShareNewsItemEvent {
    public ShareableNewsItem shareableNewsItem;

    public ShareNewsItemEvent(ShareableNewsItem shareableNewsItem) {
      this.shareableNewsItem = shareableNewsItem;
    }
  }
}

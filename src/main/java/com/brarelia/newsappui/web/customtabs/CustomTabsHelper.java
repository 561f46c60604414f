package com.brarelia.newsappui.web.customtabs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the browser package that can open Custom Tabs.
 */
public class CustomTabsHelper {

    private CustomTabsHelper() {
    }

    /**
     * Returns the default browser when it supports Custom Tabs, otherwise the first installed
     * browser that does, or null when none does.
     */
    public static String getPackageNameToUse(Context context) {
        Intent activityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
        List<String> browsers = new ArrayList<>();
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(activityIntent, 0)) {
            browsers.add(info.activityInfo.packageName);
        }
        return CustomTabsClient.getPackageName(context, browsers);
    }
}

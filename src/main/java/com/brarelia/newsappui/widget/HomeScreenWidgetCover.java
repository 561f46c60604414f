/*
 * Cover widget: uses the first widget layout and makes stack-view item clicks broadcast back to
 * this provider with the main-activity action, which the base class turns into starting the main
 * activity.
 */
package com.brarelia.newsappui.widget;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.brarelia.newsappui.R;

public class HomeScreenWidgetCover extends HomeScreenWidget {

    @Override
    int getResourceID() {
        return R.layout.app_widget_1;
    }

    @Override
    void setClickIntent(Context context, int appWidgetId, RemoteViews remoteViews) {
        final Intent onItemClick = new Intent(context, HomeScreenWidgetCover.class);
        onItemClick.setAction("com.zumobi.msnbc.MAIN_ACTIVITY_ACTION");
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // The template must accept fill-in extras; FLAG_MUTABLE exists only from API 31.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = flags | PendingIntent.FLAG_MUTABLE;
        }
        // Every widget uses the same intent and request code 0, so they share one PendingIntent.
        // FLAG_UPDATE_CURRENT replaces its extras, and each item's fill-in intent adds its own.
        PendingIntent onClickPendingIntent = PendingIntent.getBroadcast(context, 0, onItemClick, flags);
        remoteViews.setPendingIntentTemplate(R.id.stackView, onClickPendingIntent);
    }
}

/*
 * Base provider for the home-screen news widgets. Subclasses supply the layout and the click
 * template, and this class connects each widget's stack view to HomeScreenWidgetService. On an
 * update broadcast, the framework first runs onUpdate to rebuild the views, and then the cover
 * widgets' stack views are told to reload. An item click comes back as the main-activity action
 * and opens the app.
 */
package com.brarelia.newsappui.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.brarelia.newsappui.R;
import com.brarelia.newsappui.utils.ActivityStarter;

public abstract class HomeScreenWidget extends AppWidgetProvider {

    abstract int getResourceID();

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        final String action = intent.getAction();
        // super.onReceive above has already sent this update to onUpdate, so the views are rebuilt
        // before the collection refetches. The ids are looked up for the cover component,
        // whichever subclass receives the broadcast.
        if (action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            ComponentName cn = new ComponentName(context.getPackageName(), HomeScreenWidgetCover.class.getName());
            mgr.notifyAppWidgetViewDataChanged(mgr.getAppWidgetIds(cn), R.id.stackView);
        } else if (action.equals("com.zumobi.msnbc.MAIN_ACTIVITY_ACTION")) {
            Bundle extras = intent.getExtras();
            // These extras come from the clicked item's fill-in intent, such as the story "id".
            ActivityStarter.startMainActivity(context, extras);
        }
    }

    /**
     * Registers the click handling for the widget's collection view.
     * @param context app context.
     * @param appWidgetId id of the widget instance.
     * @param remoteViews views of the widget instance.
     */
    abstract void setClickIntent(Context context, int appWidgetId, RemoteViews remoteViews);

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int i = 0; i < appWidgetIds.length; i++) {
            RemoteViews rv = new RemoteViews(context.getPackageName(), getResourceID());

            final Intent intent = new Intent(context, HomeScreenWidgetService.class);
            // Add the app widget ID to the intent extras.
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[i]);
            // Intent equality ignores extras, so putting the intent's own URI in its data makes
            // each widget id's intent distinct. The service then builds a separate adapter for
            // each widget.
            intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
            rv.setRemoteAdapter(appWidgetIds[i], R.id.stackView, intent);
            setClickIntent(context, appWidgetIds[i], rv);
            appWidgetManager.updateAppWidget(appWidgetIds[i], rv);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}

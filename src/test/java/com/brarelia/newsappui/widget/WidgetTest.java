/*
 * Checks the home-screen widget as a launcher would drive it, under Robolectric. start() launches
 * the app to a filled main list and creates a widget through the shadow AppWidgetManager.
 * factory() builds HomeScreenWidgetService's factory from a bind intent and loads it on a worker
 * thread, and row() turns one factory row into a real view. The rows, and the activity a tapped
 * row starts, are compared with the cover stories read from the model store.
 */
package com.brarelia.newsappui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.StackView;
import android.widget.TextView;

import com.brarelia.newsappcommon.injection.D;
import com.brarelia.newsappcommon.model.storables.NewsItem;
import com.brarelia.newsappui.R;
import com.brarelia.today.start.AppHost;
import com.brarelia.today.start.AppRunner;
import com.brarelia.today.start.Views;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The home-screen widget: a stack of the cover stories, each opening its story. */
@RunWith(AppRunner.class)
public class WidgetTest {

    private AppHost host;
    private int widgetId;

    @Before
    public void start() throws Exception {
        host = new AppHost();
        Views.digestAutoLaunchOff();
        host.launch(() -> Views.filledList(host.current()) != null);
        // the user adds the widget: the system sends APPWIDGET_UPDATE with its id
        widgetId = shadowOf(AppWidgetManager.getInstance(host.app)).createWidget(HomeScreenWidgetCover.class, R.layout.app_widget_1);
    }

    /** What the launcher does with the widget's remote adapter: binds the service for a factory. */
    private RemoteViewsService.RemoteViewsFactory factory() throws Exception {
        Intent bind = new Intent(host.app, HomeScreenWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // A data URI built from the intent itself makes intents for different widget ids unequal
        // under Intent.filterEquals, which ignores extras; this is the usual way to tell remote
        // adapter intents apart.
        bind.setData(Uri.parse(bind.toUri(Intent.URI_INTENT_SCHEME)));
        // The service is created but never bound; onGetViewFactory is called directly with the
        // intent a bind would carry.
        RemoteViewsService.RemoteViewsFactory f = Robolectric.buildService(HomeScreenWidgetService.class, bind).create().get().onGetViewFactory(bind);
        f.onCreate();
        // onDataSetChanged loads the factory's rows, so it has to run before getCount or
        // getViewAt; it runs off the main thread here, as on a device.
        onBinder(() -> { f.onDataSetChanged(); return null; });
        return f;
    }

    /** The launcher calls the factory on a binder thread, not the main one. */
    private <T> T onBinder(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        // The main looper keeps running while the worker waits, so a call that posts work to the
        // main thread can still finish; 20000 bounds the wait, and get then rethrows any failure
        // from the call.
        host.runUntil(task::isDone, 20000);
        return task.get();
    }

    /** A row as the launcher shows it: applied as a collection child. */
    private View row(RemoteViewsService.RemoteViewsFactory f, int position) throws Exception {
        RemoteViews views = onBinder(() -> f.getViewAt(position));
        // With the collection-child flag set, the row's fill-in click is kept as a view tag
        // instead of becoming a click listener, and the tap test reads it back under the
        // fillInIntent tag id.
        ReflectionHelpers.callInstanceMethod(views, "addFlags", ClassParameter.from(int.class, 2)); // FLAG_WIDGET_IS_COLLECTION_CHILD
        return views.apply(host.app, new FrameLayout(host.app));
    }

    @Test
    public void widgetShowsCoverStoriesAndOpensOneOnTap() throws Exception {
        // the cover feed's update told the widget
        assertTrue(shadowOf(host.app).getBroadcastIntents().stream().anyMatch(i -> AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(i.getAction())
                && host.app.getPackageName().equals(i.getPackage())));
        StackView stack = Views.find(shadowOf(AppWidgetManager.getInstance(host.app)).getViewFor(widgetId), StackView.class);
        assertNotNull(stack);

        // Blocks for the first emission of the stored cover list, the reference for every row
        // check below.
        List<NewsItem> cover = D.I().getLegacyModelStore().storiesForSectionid("cover").toBlocking().first();
        RemoteViewsService.RemoteViewsFactory f = factory();
        View first = row(f, 0);
        assertEquals(cover.get(0).getTitle(), ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, first.findViewById(R.id.titleBig).getVisibility());

        // a tap: the system fills the row's intent into the widget's click template and sends it
        Object response = first.findViewById(R.id.widgetItem)
                .getTag((Integer) ReflectionHelpers.getStaticField(Class.forName("com.android.internal.R$id"), "fillInIntent"));
        Intent fillIn = ReflectionHelpers.getField(response, "mFillIntent");
        // The StackView's tag holds the click template; sending it with the row's fill-in intent
        // merges the row's extras, such as the story id, into the template's intent.
        PendingIntent template = (PendingIntent) stack.getTag();
        template.send(host.app, 0, fillIn);
        // Idling delivers the sent intent, so peekNextStartedActivity sees the activity it starts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent main = shadowOf(host.app).peekNextStartedActivity();
        assertEquals(cover.get(0).getId(), main.getStringExtra("id"));
        // the story opens on a new screen
        int screens = host.activities.size();
        // Counting screens first means the wait needs a new activity, not only the story title
        // somewhere on screen; Save must be shown on it too.
        host.runUntil(() -> host.activities.size() > screens
                && Views.texts(host.current().getWindow().getDecorView()).containsAll(List.of(cover.get(0).getTitle(), "Save")), 20000);
    }

    @Test
    public void rowsLeaveOutPromoAndUnknownAndMarkVideos() throws Exception {
        List<NewsItem> cover = D.I().getLegacyModelStore().storiesForSectionid("cover").toBlocking().first();
        RemoteViewsService.RemoteViewsFactory f = factory();
        // The expected count leaves out Promo and Unknown items: 13 items with one Promo and no
        // Unknown would require getCount to be 12.
        long shown = cover.stream().filter(n -> n.getType() != NewsItem.Type.Promo && n.getType() != NewsItem.Type.Unknown).count();
        // Without a Promo in the feed, the count check could not show that promos are dropped.
        assertTrue(cover.stream().anyMatch(n -> n.getType() == NewsItem.Type.Promo));
        assertEquals(shown, f.getCount());
        boolean sawVideo = false;
        for (int i = 0; i < f.getCount(); i++) {
            View row = row(f, i);
            String title = ((TextView) row.findViewById(R.id.title)).getText().toString();
            // Each row is matched back to its item by title; get fails the test if no item has
            // that title.
            NewsItem item = cover.stream().filter(n -> n.getTitle().equals(title)).findFirst().get();
            assertFalse(item.getType() == NewsItem.Type.Promo);
            boolean video = item.getType() == NewsItem.Type.Video;
            sawVideo |= video;
            // The type icon must be visible exactly for Video and Slideshow items and hidden for
            // every other type.
            assertEquals(video || item.getType() == NewsItem.Type.Slideshow, row.findViewById(R.id.gridItemTypeIcon).getVisibility() == View.VISIBLE);
        }
        assertTrue(sawVideo);
    }
}

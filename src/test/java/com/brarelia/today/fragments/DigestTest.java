package com.brarelia.today.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.brarelia.newsappcommon.injection.D;
import com.brarelia.newsappcommon.model.storables.NewsItem;
import com.brarelia.newsappui.settings.SettingsActivity;
import com.brarelia.newsappui.views.SectionReaderFragment;
import com.brarelia.today.R;
import com.brarelia.today.activities.TodayTabbedActivity;
import com.brarelia.today.start.AppHost;
import com.brarelia.today.start.AppRunner;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushMessage;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Issue 11: the digest, from the start. */
@RunWith(AppRunner.class)
public class DigestTest {

    private final AppHost host = new AppHost();

    private static DigestFragment digest(Activity a) {
        return (DigestFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("digestFragment");
    }

    private static boolean shown(Activity a) {
        DigestFragment d = a == null ? null : digest(a);
        return d != null && d.isResumed() && d.digestRecyclerView.getAdapter() != null
                && d.digestRecyclerView.getAdapter().getItemCount() > 0;
    }

    private static SharedPreferences prefs() {
        return D.I().getSharedPreferences();
    }

    /** Launches; the first sync of the digest feed opens the digest; the exit button closes it. */
    private Activity launchUntilDigestShown() throws Exception {
        host.launch(() -> host.current() instanceof TodayTabbedActivity);
        host.runUntil(() -> shown(host.current()), 60000);
        return host.current();
    }

    private Activity launchAndCloseAutoLaunchedDigest() throws Exception {
        Activity main = launchUntilDigestShown();
        main.findViewById(R.id.exitDigestButton).performClick();
        host.runUntil(() -> digest(main) == null, 10000);
        return main;
    }

    private Activity openWithFab(Activity main) throws Exception {
        main.findViewById(R.id.openDigestFloatingActionButton).performClick();
        host.runUntil(() -> shown(main), 10000);
        return main;
    }

    private RecyclerView.ViewHolder card(RecyclerView rv, int position) throws Exception {
        rv.scrollToPosition(position);
        host.runUntil(() -> rv.findViewHolderForAdapterPosition(position) != null, 5000);
        return rv.findViewHolderForAdapterPosition(position);
    }

    private static List<Integer> types(RecyclerView rv) {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) out.add(rv.getAdapter().getItemViewType(i));
        return out;
    }

    /** The stand-in's silent push asking for a digest refresh, after its ETag is forgotten. */
    private void digestUpdates() throws Exception {
        D.I().getEtagManager().clearEtags();
        Bundle push = new Bundle();
        push.putString("refreshFeedId", "digest");
        UAirship.shared().getPushManager().deliverPush(new PushMessage(push), false);
        host.runUntil(() -> prefs().getBoolean("shouldLaunchDigest", false), 60000);
        host.runFor(500);
    }

    @Test
    public void fabOpensDigestWithTheStandInsItemsInOrder() throws Exception {
        Activity main = openWithFab(launchAndCloseAutoLaunchedDigest());
        RecyclerView rv = digest(main).digestRecyclerView;
        List<NewsItem> items = D.I().getLegacyModelStore().storiesForSectionid("digest").toBlocking().first();
        assertEquals(4, items.size());
        // intro, ferry + its slideshow, comet + its slideshow, outro
        int[] itemCards = {0, 1, 3, 5};
        for (int i = 0; i < 4; i++) {
            List<String> texts = com.brarelia.today.start.Views.texts(card(rv, itemCards[i]).itemView);
            assertTrue(texts + "", texts.contains(items.get(i).getCardDescription()));
        }
        assertTrue(com.brarelia.today.start.Views.texts(card(rv, 1).itemView).contains("AROUND TOWN"));
        assertEquals(6, rv.getAdapter().getItemCount());
    }

    @Test
    public void cardTypesPerItemAndAdCardOnlyWithItsPref() throws Exception {
        Activity main = launchUntilDigestShown();
        RecyclerView rv = digest(main).digestRecyclerView;
        // 4 = text card, 5 = slideshow card (an item with media), 6 = ad
        assertEquals(List.of(4, 4, 5, 4, 5, 4), types(rv));
        View ferry = card(rv, 2).itemView;
        assertEquals(2, ((ViewPager) ferry.findViewById(R.id.digestImageViewPager)).getAdapter().getCount());
        assertEquals(View.VISIBLE, ferry.findViewById(R.id.tabDots).getVisibility());
        assertEquals("Read article", ((TextView) ferry.findViewById(R.id.digestImageActionButton)).getText().toString());
        View comet = card(rv, 4).itemView;
        assertEquals(View.INVISIBLE, comet.findViewById(R.id.tabDots).getVisibility());
        assertEquals("Watch video", ((TextView) comet.findViewById(R.id.digestImageActionButton)).getText().toString());

        main.findViewById(R.id.exitDigestButton).performClick();
        host.runUntil(() -> digest(main) == null, 10000);
        prefs().edit().putBoolean(main.getString(R.string.pref_key_show_digest_ad), true).apply();
        openWithFab(main);
        assertEquals(List.of(4, 4, 5, 6, 4, 5, 4), types(digest(main).digestRecyclerView));
    }

    @Test
    public void cardNumberAlertsAndReadArticle() throws Exception {
        UAirship.shared().getPushManager().setUserNotificationsEnabled(false);
        Activity main = launchUntilDigestShown();
        RecyclerView rv = digest(main).digestRecyclerView;
        rv.smoothScrollToPosition(3);
        host.runUntil(() -> rv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                && "2 OF 2".contentEquals(((TextView) main.findViewById(R.id.cardNumberView)).getText()), 10000);

        rv.smoothScrollToPosition(5);
        host.runUntil(() -> rv.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                && rv.findViewHolderForAdapterPosition(5) != null, 10000);
        View alerts = rv.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.enableDigestAlerts);
        assertEquals(View.VISIBLE, alerts.getVisibility());
        alerts.performClick();
        host.runUntil(() -> host.current() instanceof SettingsActivity, 10000);
        assertEquals(1, host.current().getIntent().getIntExtra("settingType", -1));
        host.current().finish();
        host.runUntil(() -> host.current() == main, 5000);

        card(rv, 2).itemView.findViewById(R.id.digestImageActionButton).performClick();
        host.runUntil(() -> host.current() != main && ((FragmentActivity) host.current()).getSupportFragmentManager()
                .findFragmentByTag("storyDetails") instanceof SectionReaderFragment, 20000);
    }

    @Test
    public void autoLaunchOnlyWithinThirtySecondsAndWithTheSetting() throws Exception {
        Activity first = launchAndCloseAutoLaunchedDigest();
        assertFalse(prefs().getBoolean("shouldLaunchDigest", true));
        // the user comes back: a new main screen, its 30 s window passes, then the digest updates
        Activity again = host.launch(() -> host.current() != first && host.current() instanceof TodayTabbedActivity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        digestUpdates();
        assertNull(digest(again));
        assertTrue(prefs().getBoolean("shouldLaunchDigest", false));
        // the pending launch waits for a start with the digest setting on
        String setting = again.getString(R.string.pref_key_digest_setting);
        prefs().edit().putBoolean(setting, false).apply();
        Activity off = host.launch(() -> host.current() != again && host.current() instanceof TodayTabbedActivity);
        host.runFor(300);
        assertNull(digest(off));
        prefs().edit().putBoolean(setting, true).apply();
        host.launch(() -> host.current() != off && shown(host.current()));
        assertFalse(prefs().getBoolean("shouldLaunchDigest", true));
    }
}

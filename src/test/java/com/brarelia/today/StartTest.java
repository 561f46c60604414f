package com.brarelia.today;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.brarelia.newsappcommon.injection.D;
import com.brarelia.newsappcommon.model.storables.NewsItem;
import com.brarelia.today.activities.TodayTabbedActivity;
import com.brarelia.today.start.AppHost;
import com.brarelia.today.start.AppRunner;
import com.brarelia.today.start.Views;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The start, from the launcher to the main screen with the cover feed. */
@RunWith(AppRunner.class)
public class StartTest {

    @Test
    public void launcherReachesMainScreenWithCoverStories() throws Exception {
        AppHost host = new AppHost();
        Activity main = host.launch(() -> Views.filledList(host.current()) != null);

        assertTrue(main instanceof TodayTabbedActivity);
        // one module in all three holders
        assertSame(D.I(), com.brarelia.newsappui.injection.D.I());
        assertSame(D.I(), com.brarelia.today.injection.D.I());
        // the cover front shows the stored cover stories
        List<NewsItem> cover = D.I().getLegacyModelStore().storiesForSectionid("cover").toBlocking().first();
        assertTrue(cover.size() > 3);
        assertTrue(Views.texts(main.getWindow().getDecorView()).contains(cover.get(0).getTitle()));
    }
}

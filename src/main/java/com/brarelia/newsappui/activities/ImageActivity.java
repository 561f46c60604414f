/*
 * Image viewer that loads one media item by the host and item ids in its launch intent and shows
 * it in an ImageItemView. Tapping the image toggles the action bar and the summary panel together.
 */
package com.brarelia.newsappui.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import com.brarelia.newsappcommon.model.storables.NewsItem;
import com.brarelia.newsappcommon.rx.ReportErrorObserver;
import com.brarelia.newsappui.R;
import com.brarelia.newsappui.views.ImageItemView;

import rx.android.schedulers.AndroidSchedulers;

public class ImageActivity extends NBCActivity {

    private ViewGroup summary;

    /**
     * Hides both the action bar and the summary panel; showChrome reverses both.
     */
    private void hideChrome() {
        hideActionBar();
        summary.setVisibility(View.GONE);
    }

    private void showChrome() {
        showActionBar();
        summary.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActionBarHeaderToBlank();

        // The item id comes from the intent's data string and the host id from the "hostid" extra.
        String id = getIntent().getDataString();
        String hostId = getIntent().getStringExtra("hostid");

        // Findable here because super.onCreate has already called setContentView.
        summary = (ViewGroup) findViewById(R.id.summary);

        // Released in onDestroy; results arrive on the main thread because the handler builds
        // views.
        untilDestroy(modelStore.getMediaItem(hostId, id).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ReportErrorObserver<NewsItem>("ImageActivity:onCreate") {
                    @Override
                    public void onNext(NewsItem newsItem) {
                        // A null item leaves the screen without an image view.
                        if (newsItem != null) {
                            new ImageItemView((ViewGroup) findViewById(R.id.image_item), newsItem, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Action bar visibility picks the direction, so the bar and
                                    // the summary change together.
                                    if (isActionBarVisible()) {
                                        hideChrome();
                                    } else {
                                        showChrome();
                                    }
                                }
                            }).setViews();
                        }
                    }
                }));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu resource.
        return true;
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_image);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    }
}

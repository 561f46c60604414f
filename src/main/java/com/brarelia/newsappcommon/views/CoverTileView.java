/*
 * A cover tile that sends its clicks to a CategorySelectorListener according to the list it sits
 * in, swaps between an empty and a filled layout, and shows or hides a progress bar in response to
 * TileChangeEvent posts on the application event bus. Each constructor registers the tile on the
 * bus and clearView unregisters it, so clearView must run when the tile is discarded or the tile
 * keeps receiving events.
 */
package com.brarelia.newsappcommon.views;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ProgressBar;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappcommon.analyticssupport.EventTracker;
import com.brarelia.newsappcommon.application.NBCApplication;
import com.brarelia.newsappcommon.busevents.TileChangeEvent;
import com.brarelia.newsappcommon.interfaces.Thumbnail;
import com.brarelia.newsappcommon.listeners.CategorySelectorListener;
import com.brarelia.newsappcommon.model.data.NewsItemSwatch;
import com.squareup.otto.Subscribe;

public class CoverTileView extends TileView {

    private final CategorySelectorListener categorySelectorListener;
    private View empty, nonEmpty;
    /**
     * Read by the click handler at click time, so setting them after construction still changes
     * where a click goes.
     */
    private boolean isSaved, isHistory, isSearch;

    private ProgressBar tileProgressBar;

    public CoverTileView(View v, NewsItemSwatch newsItemSwatch, int position, int sectionId, CategorySelectorListener categorySelectorListener, int width, int height, Thumbnail thumbnail) {
        super(v, newsItemSwatch, thumbnail);
        this.categorySelectorListener = categorySelectorListener;
        setupCellClick(position, sectionId);
        findViews();
        NBCApplication.getEventBus().register(CoverTileView.this);
    }

    public CoverTileView(View v, NewsItemSwatch newsItemSwatch, int position, int sectionId, CategorySelectorListener categorySelectorListener, TileSize tileSize, Thumbnail thumbnail) {
        super(v, newsItemSwatch, thumbnail, tileSize);
        this.categorySelectorListener = categorySelectorListener;
        setupCellClick(position, sectionId);
        findViews();
        NBCApplication.getEventBus().register(CoverTileView.this);
    }

    @Subscribe
    public void changeProgress(TileChangeEvent changeEvent) {
        if (tileProgressBar != null) {
            // Only the tile whose swatch id matches the event follows its showProgress flag; every
            // other tile hides its bar when the event hides progress, so a hide event for any item
            // clears leftover spinners everywhere, while a show event for item 5 leaves tiles of
            // other items untouched.
            if (getSwatchData().id == changeEvent.newsItemId) {
                tileProgressBar.setVisibility(changeEvent.showProgress ? View.VISIBLE : View.GONE);
            } else if (!changeEvent.showProgress) {
                tileProgressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Replaces only the swatch reference without redrawing; the click handler reads the field when
     * tapped, so the next click passes the new item.
     */
    public void setNewsItem(NewsItemSwatch newsItemSwatch) {
        this.newsItemSwatch = newsItemSwatch;
    }

    public void showEmptyTile() {
        if (empty != null) {
            empty.setVisibility(View.VISIBLE);
            empty.setOnClickListener(null);
        }
        if (nonEmpty != null) {
            nonEmpty.setVisibility(View.GONE);
        }
        if(thumbnail != null) {
            thumbnail.clear();
        }
    }

    public void setIsSaved(boolean value) {
        this.isSaved = value;
    }

    public void setIsHistory(boolean value) {
        this.isHistory = value;
    }

    public void setIsSearch(boolean value) {
        this.isSearch = value;
    }

    // -- private

    private void setupCellClick(final int position, final int sectionId) {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A nonzero sectionId wins over the flags; with sectionId 0 the first set flag
                // among saved, history and search decides, and if none is set the click does
                // nothing.
                if (sectionId != 0) {
                    categorySelectorListener.onStoryItemSelected(newsItemSwatch, position, sectionId);
                } else if(isSaved) {
                    categorySelectorListener.onSavedItemSelected(position);
                    EventTracker.trackEventOpenFromSaved();
                } else if(isHistory) {
                    categorySelectorListener.onHistroyItemSelected(position);
                    EventTracker.trackEventOpenFromHistory();
                } else if(isSearch) {
                    categorySelectorListener.onSearchItemSelected(position);
                    EventTracker.trackEventOpenFromSearch();
                }
            }

        });
    }

    @SuppressLint("DefaultLocale")
    public void setup(String title, int fourThreeHeight, int sixteenNineHeight) {
        setImageheight(fourThreeHeight, sixteenNineHeight);
        super.setup(true);
        if (sectionName != null && title != null) {
            // Upper-cased with the default locale, as the lint suppression notes; a null title
            // leaves the existing section name text unchanged.
            sectionName.setText(title.toUpperCase());
        }
        if (empty != null) {
            empty.setVisibility(View.GONE);
        }
        if (nonEmpty != null) {
            nonEmpty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void clearView() {
        super.clearView();
        NBCApplication.getEventBus().unregister(CoverTileView.this);
    }

    private void findViews() {
        // Any of these ids may be missing from the layout; the null checks in showEmptyTile, setup
        // and changeProgress let the tile work without them.
        empty = view.findViewById(R.id.empty);
        nonEmpty = view.findViewById(R.id.nonEmpty);
        tileProgressBar = (ProgressBar) view.findViewById(R.id.tileProgressBar);
    }

}

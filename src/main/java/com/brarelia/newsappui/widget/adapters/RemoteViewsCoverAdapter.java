/*
 * Supplies the rows of the cover widget's stack view. onDataSetChanged loads the "cover" section
 * stories, minus Unknown and Promo items, into a field that getCount and getViewAt read. A row
 * shows the story image with a small title, or a large title when no image loads, plus a video or
 * slideshow badge. It carries the story id as fill-in extras for the provider's click template.
 * Images are fetched synchronously at the tile size, and failures are reported non-fatally.
 */
package com.brarelia.newsappui.widget.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.bumptech.glide.Glide;
import com.brarelia.newsappcommon.image.AIMSUrl;
import com.brarelia.newsappcommon.injection.D;
import com.brarelia.newsappcommon.instrumentation.IgnoredException;
import com.brarelia.newsappcommon.model.storables.NewsItem;
import com.brarelia.newsappcommon.model.store.LegacyModelStore;
import com.brarelia.newsappui.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;

public class RemoteViewsCoverAdapter implements RemoteViewsService.RemoteViewsFactory {

    private final LegacyModelStore modelStore = D.I().getLegacyModelStore();
    Context context = null;
    /**
     * Starts empty, so getCount is 0 until the first onDataSetChanged. Elements are cast to
     * NewsItem when read.
     */
    private List newsItems = Collections.emptyList();

    public RemoteViewsCoverAdapter(Context c) {
        context = c.getApplicationContext();
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onDataSetChanged() {
        final Set<NewsItem.Type> ignore = new HashSet<>(Arrays.asList(NewsItem.Type.Unknown, NewsItem.Type.Promo));
        // Blocking is allowed here; this waits for the store's stream and keeps its last emission
        // as the whole list.
        newsItems = (List) modelStore.storiesForSectionid("cover", ignore).toBlocking().last();
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        return newsItems.size();
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews views = new RemoteViews(D.I().getContext().getPackageName(), R.layout.widget_item);

        addStoryViews(position, views);

        return views;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Null lets the host show its default loading view while a row is built.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    private void addStoryViews(int position, RemoteViews views) {
        // A position past the end of the current list leaves the row empty, with no click extras.
        if (position < newsItems.size()) {
            final NewsItem newsItem = (NewsItem) newsItems.get(position);
            // A null URL skips the image path and shows only the large title. Otherwise the small
            // title is set first and the large title is shown only if the image fails; for
            // example, an empty URL makes setImage return false.
            if (newsItem.getCoverArtUrl() == null || !setImageItem(views, newsItem)) {
                setNoImageItem(views, newsItem);
            }

            setTypeImageIcon(views, newsItem);

            Bundle extras = new Bundle();
            extras.putString("id", newsItem.getId());
            setClick(views, extras);
        }
    }

    private void setClick(RemoteViews views, Bundle extras) {
        Intent fillInIntent = new Intent();
        fillInIntent.putExtras(extras);
        views.setOnClickFillInIntent(R.id.widgetItem, fillInIntent);
    }

    private boolean setImage(RemoteViews views, String coverArtUrl) {
        if (!TextUtils.isEmpty(coverArtUrl)) {
            final int width = context.getResources().getDimensionPixelSize(R.dimen.tile_widget_block_width);
            final int height = context.getResources().getDimensionPixelSize(R.dimen.tile_widget_block_height);
            // The request URL and the Glide bitmap both use the same tile width and height in
            // pixels.
            final String imageUrl = new AIMSUrl(coverArtUrl, width, height).getText();
            try {
                // get() blocks until the bitmap is decoded or the load fails.
                Bitmap nativeIcon = Glide.with(context).asBitmap().load(imageUrl).into(width, height).get();
                views.setImageViewBitmap(R.id.image, nativeIcon);
                return true;
            } catch (InterruptedException | ExecutionException e) {
                // Failed image loads are reported as ignored exceptions.
                Exception reported = e;
                // Only load failures are wrapped as IgnoredException; an interrupt is reported as
                // it is.
                if (e instanceof  ExecutionException) {
                    reported = new IgnoredException(e);
                }
                D.I().getCrashManager().reportNonfatal(reported, "RemoteViewsCoverAdapter:setImage");
                return false;
            }
        } else {
            return false;
        }
    }

    private boolean setImageItem(RemoteViews views, NewsItem newsItem) {
        views.setTextViewText(R.id.title, newsItem.getTitle());
        // Hidden explicitly so that a row showing an image never also shows the large title.
        views.setViewVisibility(R.id.titleBig, View.GONE);
        return setImage(views, newsItem.getCoverArtUrl());
    }

    private void setNoImageItem(RemoteViews views, NewsItem newsItem) {
        views.setTextViewText(R.id.titleBig, newsItem.getTitle());
        views.setViewVisibility(R.id.titleBig, View.VISIBLE);
    }

    private void setTypeImageIcon(RemoteViews views, NewsItem newsItem) {
        if (newsItem.getType() == NewsItem.Type.Video) {
            views.setImageViewResource(R.id.gridItemTypeIcon, R.drawable.icon_video);
            views.setViewVisibility(R.id.gridItemTypeIcon, View.VISIBLE);
        } else if (newsItem.getType() == NewsItem.Type.Slideshow) {
            views.setImageViewResource(R.id.gridItemTypeIcon, R.drawable.icon_slideshow_medium);
            views.setViewVisibility(R.id.gridItemTypeIcon, View.VISIBLE);
        } else {
            // Each branch sets the visibility, so other story types show no badge.
            views.setViewVisibility(R.id.gridItemTypeIcon, View.GONE);
        }
    }
}

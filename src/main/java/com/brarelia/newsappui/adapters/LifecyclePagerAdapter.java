/*
 * A PagerAdapter whose pages are views that implement Item, built from a copy of the given list,
 * which passes host lifecycle calls on to every page that is still alive. instantiateItem builds a
 * page through makeItem, records it in liveViews, attaches it and resumes it. destroyItem drops it
 * from the set, pauses and destroys it, then detaches it. setPrimaryItem tracks the current page
 * and moves the visible hint from the old page to the new one.
 */
package com.brarelia.newsappui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public abstract class LifecyclePagerAdapter<T, VI extends View & LifecyclePagerAdapter.Item>
        extends PagerAdapter {

    public interface Item {
        void onResume();

        void onPause();

        void onStop();

        void onStart();

        void onDestroy();

        void setVisibleHint(boolean isVisibleToUser);
    }

    protected List items;
    /**
     * Holds pages that have been instantiated and not yet destroyed; the bulk lifecycle methods
     * below go through this set.
     */
    private Set liveViews = new HashSet();
    private View primaryItem;

    public LifecyclePagerAdapter(final List items) {
        // The list is copied, so later changes to the caller's list do not change the page count.
        this.items = new ArrayList(items);
    }

    protected abstract VI makeItem(final Context c, T data);

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int position, Object obj) {
        View view = (View) obj;
        liveViews.remove(view);
        Item item = (Item) view;
        // Paused before destroyed, the reverse of the resume given in instantiateItem.
        item.onPause();
        item.onDestroy();
        viewGroup.removeView(view);
    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        return v == obj;
    }

    @Override
    public int getItemPosition(Object object) {
        return items.indexOf(object);
    }

    @Override
    public void setPrimaryItem(final ViewGroup container, final int position, final Object object) {
        // Acts only when the primary page changes. Example: moving from page A to page B sends
        // false to A and true to B, and repeated calls for B send nothing.
        if (primaryItem != object) {
            super.setPrimaryItem(container, position, object);
            if (primaryItem != null) {
                ((Item) primaryItem).setVisibleHint(false);
            }
            primaryItem = (View) object;
            ((Item) primaryItem).setVisibleHint(true);
        }
    }

    public View getPrimaryItem() {
        return primaryItem;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object instantiateItem(final ViewGroup parent, int position) {
        final View item = makeItem(
                parent.getContext(),
                (T) getItem(position)
        );
        // Recorded before it is attached so that bulk lifecycle calls reach it from now on.
        liveViews.add(item);
        parent.addView(item);
        ((Item) item).onResume();
        return item;
    }

    /**
     * The set is a HashSet, so pages are visited in no fixed order; the same holds for the four
     * methods below.
     */
    public void onResume() {
        for (final Iterator iter = liveViews.iterator(); iter.hasNext(); ) {
            ((Item) iter.next()).onResume();
        }
    }

    public void onPause() {
        for (final Iterator iter = liveViews.iterator(); iter.hasNext(); ) {
            ((Item) iter.next()).onPause();
        }
    }

    public void onStop() {
        for (final Iterator iter = liveViews.iterator(); iter.hasNext(); ) {
            ((Item) iter.next()).onStop();
        }
    }

    public void onStart() {
        for (final Iterator iter = liveViews.iterator(); iter.hasNext(); ) {
            ((Item) iter.next()).onStart();
        }
    }

    public void onDestroy() {
        for (final Iterator iter = liveViews.iterator(); iter.hasNext(); ) {
            ((Item) iter.next()).onDestroy();
        }
    }


    public Object getItem(final int i) {
        return items.get(i);
    }
}

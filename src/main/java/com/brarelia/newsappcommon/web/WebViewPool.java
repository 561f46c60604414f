package com.brarelia.newsappcommon.web;

import android.annotation.SuppressLint;
import android.content.MutableContextWrapper;
import android.view.ViewGroup;

import com.brarelia.newsappcommon.R;
import com.brarelia.newsappui.web.NBCWebView;

import java.util.Deque;
import java.util.LinkedList;

/**
 * WebViewPool is a class used to create and hold a static pool of WebViews.
 */
public final class WebViewPool {

    // Our pool of web views.
    private static Deque<NBCWebView> webViews = new LinkedList<>();

    // Static constant pool size of web views
    private static final int POOL_SIZE = 4;

    /**
     * Adds a web view to the pool. Clears the view.
     *
     * @param webView The NBCWebView to be added to the pool.
     */
    @SuppressLint("NewApi")
    public static synchronized void add(NBCWebView webView) {
        // Loads a blank page before pooling, so the next caller does not see the previous page's
        // content.
        webView.loadUrl("about:blank");
        if (webView.getContext() instanceof MutableContextWrapper) {
            MutableContextWrapper wrapper = (MutableContextWrapper) webView.getContext();
            wrapper.setBaseContext(wrapper.getApplicationContext());
        }
        // addFirst here and removeFirst in get make the pool last-in, first-out: the most recently
        // returned view is handed out next.
        webViews.addFirst(webView);
    }

    /**
     * Gets a web view from the pool. If the pool is empty, a new pool is created of its static size.
     *
     * @param viewGroup The view group to which the web view will be added.
     * @param addToLayout True if the web view should be added to the view group.
     * @param removeFromParent True if the web view should first be removed from its current parent.
     * @return An NBCWebView from the pool of web views.
     */
    @SuppressLint("NewApi")
    public static synchronized NBCWebView get(ViewGroup viewGroup, boolean addToLayout, boolean removeFromParent) {

        // If the pool is empty, create one.
        if (webViews.isEmpty()) {
            // Refills with POOL_SIZE (4) views built on the application context; each view is
            // bound to the caller's context when handed out.
            createWebViews(viewGroup);
        }

        // Get the web view from the pool.
        NBCWebView webView = webViews.removeFirst();
        if (webView.getContext() instanceof MutableContextWrapper) {
            ((MutableContextWrapper) webView.getContext()).setBaseContext(viewGroup.getContext());
        }

        // Remove the web view from it's parent.
        if (removeFromParent) {
            // Android will not add a view that already has a parent, so this must run before
            // addView when the view may still be attached.
            removeFromParent(webView);
        }

        // Set the web view ID and tag.
        webView.setId(R.id.webView);
        // Every view handed out gets the same id and tag, whatever it was used for before.
        webView.setTag(NBCWebView.class.getName());

        // If requested, add the web view to the view group.
        if (addToLayout) {
            viewGroup.addView(webView);
        }

        // Return the web view.
        return webView;
    }

    /**
     * Internal method used to create a new pool of web views.
     *
     * @param viewGroup The view group whose application context is used to create the web views.
     */
    @SuppressLint("NewApi")
    private static void createWebViews(ViewGroup viewGroup) {

        // Create new web views.
        for (int i = 0; i < POOL_SIZE; i++) {
            // Only called from get, which holds the class lock.
            NBCWebView webView = new NBCWebView(
                    new MutableContextWrapper(viewGroup.getContext().getApplicationContext()), null);
            webViews.add(webView);
        }
    }

    /**
     * Internal method used to remove a web view from its parent view group.
     *
     * @param webView The web view that will be removed from its parent.
     */
    private static void removeFromParent(NBCWebView webView) {
        // Get the view group.
        ViewGroup parentViewGroup = (ViewGroup) webView.getParent();

        // If the web view exists in the group, remove it.
        if (parentViewGroup != null) {
            parentViewGroup.removeView(webView);
        }
    }
}

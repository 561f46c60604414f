package com.brarelia.newsappui.web.customtabs;

import android.content.Context;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsSession;

/**
 * This is a helper class to manage the connection to the Custom Tabs Service.
 */
public class CustomTabActivityHelper implements ServiceConnectionCallback {

    private CustomTabsSession mCustomTabsSession;
    private CustomTabsClient mClient;
    private ConnectionCallback mConnectionCallback;

    public interface ConnectionCallback {
        /**
         * Called when the service is connected.
         */
        void onCustomTabsConnected();

        /**
         * Called when the service is disconnected.
         */
        void onCustomTabsDisconnected();
    }

    /**
     * Opens the URL on a Custom Tab if possible. Otherwise falls back to the given fallback.
     *
     * @param context            The context used to open the Uri.
     * @param customTabsIntent   a CustomTabsIntent to be used if Custom Tabs is available.
     * @param uri                the Uri to be opened.
     * @param fallback           a CustomTabFallback to be used if Custom Tabs is not available.
     */
    public static void openCustomTab(Context context, CustomTabsIntent customTabsIntent,
            Uri uri, CustomTabFallback fallback) {
        // A null package name means no Custom Tabs provider was found.
        String packageName = CustomTabsHelper.getPackageNameToUse(context);

        //If we cant find a package name, we need to use the fallback
        if (packageName == null) {
            // With no fallback the Uri is not opened at all.
            if (fallback != null) {
                fallback.openUri(context, uri);
            }
        } else {
            // Pinning the intent to the chosen package makes launchUrl open in that provider
            // instead of letting the system pick a handler.
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(context, uri);
        }

    }

    /**
     * To be used as a fallback to open the Uri when Custom Tabs is not available.
     */
    public interface CustomTabFallback {
        /**
         * @param context    The Context that wants to open the Uri.
         * @param uri        The uri to be opened by the fallback.
         */
        void openUri(Context context, Uri uri);
    }

    @Override
    public void onServiceConnected(CustomTabsClient client) {
        mClient = client;
        // Warm up the browser as soon as a client exists so a later launch starts faster; 0 passes
        // no flags.
        mClient.warmup(0L);
        if (mConnectionCallback != null) {
            mConnectionCallback.onCustomTabsConnected();
        }
    }

    @Override
    public void onServiceDisconnected() {
        // Client and session are cleared before the callback runs, so the listener never sees a
        // stale client.
        mClient = null;
        mCustomTabsSession = null;
        if (mConnectionCallback != null) {
            mConnectionCallback.onCustomTabsDisconnected();
        }
    }
}

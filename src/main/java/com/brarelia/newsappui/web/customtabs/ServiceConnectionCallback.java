package com.brarelia.newsappui.web.customtabs;

import androidx.browser.customtabs.CustomTabsClient;

/**
 * Defines a callback for service connection.
 */
public interface ServiceConnectionCallback {
    /**
     * Called when the service is connected.
     *
     * @param client a CustomTabsClient
     */
    void onServiceConnected(CustomTabsClient client);

    /**
     * Called when the service is disconnected.
     */
    void onServiceDisconnected();
}

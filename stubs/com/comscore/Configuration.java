// Stand-in for comScore configuration (not served here / service unreachable): keeps the publisher clients and app name.
package com.comscore;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public final class Configuration {
    private final Map<String, PublisherConfiguration> clients = new LinkedHashMap<>();
    private String applicationName;

    Configuration() {
    }

    public void addClient(PublisherConfiguration client) {
        clients.put(client.getPublisherId(), client);
        Log.i(Analytics.TAG, "addClient publisherId=" + client.getPublisherId());
    }

    public void setApplicationName(String name) {
        applicationName = name;
        Log.i(Analytics.TAG, "setApplicationName " + name);
    }

    String getApplicationName() {
        return applicationName;
    }

    /** Null when no client with this id was added. */
    public PublisherConfiguration getPublisherConfiguration(String publisherId) {
        return clients.get(publisherId);
    }
}

// Stand-in for comScore PublisherConfiguration (not served here / service unreachable): keeps its id and persistent labels.
package com.comscore;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class PublisherConfiguration {
    private final String publisherId;
    private final Map<String, String> persistentLabels = new HashMap<>();

    private PublisherConfiguration(String publisherId) {
        this.publisherId = publisherId;
    }

    String getPublisherId() {
        return publisherId;
    }

    /**
     * Labels are only kept and logged; comScore attaches persistent labels to the measurements it
     * sends.
     */
    public void setPersistentLabel(String name, String value) {
        persistentLabels.put(name, value);
        Log.i(Analytics.TAG, "setPersistentLabel " + publisherId + " " + name + "=" + value);
    }

    public static final class Builder {
        private String publisherId;

        public Builder publisherId(String id) {
            publisherId = id;
            return this;
        }

        public PublisherConfiguration build() {
            return new PublisherConfiguration(publisherId);
        }
    }
}

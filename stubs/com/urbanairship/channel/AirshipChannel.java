// Stand-in for the Urban Airship SDK (not served here): the channel with a generated id and its tags, kept in memory.
package com.urbanairship.channel;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class AirshipChannel {

    private final String id = UUID.randomUUID().toString();
    private final Set<String> tags = new LinkedHashSet<>();
    private final List<AirshipChannelListener> listeners = new CopyOnWriteArrayList<>();

    @NonNull
    public String getId() {
        return id;
    }

    /** A copy of the current tags. */
    @NonNull
    public Set<String> getTags() {
        synchronized (tags) {
            return new HashSet<>(tags);
        }
    }

    /** Replaces every tag. */
    public void setTags(@NonNull Set<String> newTags) {
        synchronized (tags) {
            tags.clear();
            tags.addAll(newTags);
        }
        Log.i("UrbanAirship", "channel tags set " + newTags);
        reportUpdated();
    }

    @NonNull
    public TagEditor editTags() {
        return new TagEditor(this);
    }

    public void addChannelListener(@NonNull AirshipChannelListener listener) {
        listeners.add(listener);
    }

    void applyTagChanges(Set<String> add, Set<String> remove) {
        synchronized (tags) {
            tags.removeAll(remove);
            tags.addAll(add);
        }
        Log.i("UrbanAirship", "channel tags +" + add + " -" + remove);
        reportUpdated();
    }

    /** Called once after take-off, as the service reports a newly registered channel. */
    public void reportCreated() {
        for (AirshipChannelListener listener : listeners) {
            listener.onChannelCreated(id);
        }
    }

    private void reportUpdated() {
        for (AirshipChannelListener listener : listeners) {
            listener.onChannelUpdated(id);
        }
    }
}

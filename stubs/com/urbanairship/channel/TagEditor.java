// Stand-in for the Urban Airship SDK (not served here): collects tag changes and applies them to the channel.
package com.urbanairship.channel;

import androidx.annotation.NonNull;

import java.util.LinkedHashSet;
import java.util.Set;

public class TagEditor {

    private final AirshipChannel channel;
    private final Set<String> add = new LinkedHashSet<>();
    private final Set<String> remove = new LinkedHashSet<>();

    TagEditor(AirshipChannel channel) {
        this.channel = channel;
    }

    @NonNull
    public TagEditor addTag(@NonNull String tag) {
        remove.remove(tag);
        add.add(tag);
        return this;
    }

    @NonNull
    public TagEditor removeTag(@NonNull String tag) {
        add.remove(tag);
        remove.add(tag);
        return this;
    }

    public void apply() {
        channel.applyTagChanges(add, remove);
    }
}

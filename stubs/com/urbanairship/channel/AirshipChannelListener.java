// Stand-in for the Urban Airship SDK (not served here): told when the channel is created or its tags change.
package com.urbanairship.channel;

import androidx.annotation.NonNull;

public interface AirshipChannelListener {
    void onChannelCreated(@NonNull String channelId);

    void onChannelUpdated(@NonNull String channelId);
}

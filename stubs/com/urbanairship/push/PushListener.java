// Stand-in for the Urban Airship SDK (not served here): told of every delivered push.
package com.urbanairship.push;

import androidx.annotation.NonNull;

public interface PushListener {
    void onPushReceived(@NonNull PushMessage message, boolean notificationPosted);
}

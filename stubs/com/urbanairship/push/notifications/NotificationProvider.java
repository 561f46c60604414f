// Stand-in for the Urban Airship SDK (not served here): builds the notification for a delivered push.
package com.urbanairship.push.notifications;

import android.content.Context;

import androidx.annotation.NonNull;

import com.urbanairship.push.PushMessage;

public interface NotificationProvider {

    @NonNull
    NotificationArguments onCreateNotificationArguments(@NonNull Context context, @NonNull PushMessage message);

    @NonNull
    NotificationResult onCreateNotification(@NonNull Context context, @NonNull NotificationArguments arguments);
}

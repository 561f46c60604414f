// Stand-in for the Urban Airship SDK (not served here): a built notification to post, or none.
package com.urbanairship.push.notifications;

import android.app.Notification;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class NotificationResult {

    private final Notification notification;

    private NotificationResult(Notification notification) {
        this.notification = notification;
    }

    @NonNull
    public static NotificationResult notification(@NonNull Notification notification) {
        return new NotificationResult(notification);
    }

    /** Nothing is posted. */
    @NonNull
    public static NotificationResult cancel() {
        return new NotificationResult(null);
    }

    /** Null for {@link #cancel()}. */
    @Nullable
    public Notification getNotification() {
        return notification;
    }
}

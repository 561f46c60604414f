// Stand-in for the Urban Airship SDK (not served here): told when a push notification is posted, opened, acted on or dismissed.
package com.urbanairship.push;

import androidx.annotation.NonNull;

public interface NotificationListener {
    void onNotificationPosted(@NonNull NotificationInfo notificationInfo);

    /** True when the open was handled here. */
    boolean onNotificationOpened(@NonNull NotificationInfo notificationInfo);

    /** True when the button action was handled here. */
    boolean onNotificationForegroundAction(@NonNull NotificationInfo notificationInfo,
                                           @NonNull NotificationActionButtonInfo actionButtonInfo);

    void onNotificationBackgroundAction(@NonNull NotificationInfo notificationInfo,
                                        @NonNull NotificationActionButtonInfo actionButtonInfo);

    void onNotificationDismissed(@NonNull NotificationInfo notificationInfo);
}

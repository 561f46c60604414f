// Stand-in for the Urban Airship SDK (not served here): the default provider; apps override onCreateNotification and getNextId.
package com.urbanairship.push.notifications;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.push.PushMessage;

import java.util.concurrent.atomic.AtomicInteger;

public class AirshipNotificationProvider implements NotificationProvider {

    public static final String DEFAULT_NOTIFICATION_CHANNEL = "com.urbanairship.default";

    private final AtomicInteger lastId = new AtomicInteger();

    public AirshipNotificationProvider(@NonNull Context context, @NonNull AirshipConfigOptions options) {
    }

    /** Tag from the message, id from {@link #getNextId}. */
    @NonNull
    @Override
    public NotificationArguments onCreateNotificationArguments(@NonNull Context context, @NonNull PushMessage message) {
        return NotificationArguments.newBuilder(message)
                .setNotificationId(message.getNotificationTag(), getNextId(context, message))
                .build();
    }

    /** A plain notification with the alert and the action buttons; cancelled without an alert. */
    @NonNull
    @Override
    public NotificationResult onCreateNotification(@NonNull Context context, @NonNull NotificationArguments arguments) {
        String alert = arguments.getMessage().getAlert();
        if (TextUtils.isEmpty(alert)) {
            return NotificationResult.cancel();
        }
        return NotificationResult.notification(new NotificationCompat.Builder(context, DEFAULT_NOTIFICATION_CHANNEL)
                .setContentText(alert)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setAutoCancel(true)
                .extend(new ActionsNotificationExtender(context, arguments))
                .build());
    }

    protected int getNextId(@NonNull Context context, @NonNull PushMessage message) {
        return lastId.incrementAndGet();
    }
}

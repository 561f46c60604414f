// Stand-in for the Urban Airship SDK (not served here): adds the action buttons of the message's interactive type to a notification.
package com.urbanairship.push.notifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.urbanairship.UAirship;

/**
 * The buttons' intents carry the button and notification ids; nothing receives them here, so taps
 * are delivered with {@code PushManager.openNotification(info, buttonId)}.
 */
public class ActionsNotificationExtender implements NotificationCompat.Extender {

    public static final String ACTION_NOTIFICATION_BUTTON = "com.urbanairship.push.NOTIFICATION_BUTTON";
    public static final String EXTRA_BUTTON_ID = "com.urbanairship.push.BUTTON_ID";
    public static final String EXTRA_NOTIFICATION_ID = "com.urbanairship.push.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_TAG = "com.urbanairship.push.NOTIFICATION_TAG";

    private final Context context;
    private final NotificationArguments arguments;

    public ActionsNotificationExtender(@NonNull Context context, @NonNull NotificationArguments arguments) {
        this.context = context;
        this.arguments = arguments;
    }

    @NonNull
    @Override
    public NotificationCompat.Builder extend(@NonNull NotificationCompat.Builder builder) {
        if (!UAirship.isFlying()) {
            return builder;
        }
        NotificationActionButtonGroup group = UAirship.shared().getPushManager()
                .getNotificationActionGroup(arguments.getMessage().getInteractiveNotificationType());
        if (group == null) {
            return builder;
        }
        int requestCode = arguments.getNotificationId() * 31;
        for (NotificationActionButton button : group.getNotificationActionButtons()) {
            Intent intent = new Intent(ACTION_NOTIFICATION_BUTTON)
                    .setPackage(context.getPackageName())
                    .putExtra(EXTRA_BUTTON_ID, button.getId())
                    .putExtra(EXTRA_NOTIFICATION_ID, arguments.getNotificationId())
                    .putExtra(EXTRA_NOTIFICATION_TAG, arguments.getNotificationTag());
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode++, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.addAction(new NotificationCompat.Action(button.getIcon(), label(button), pendingIntent));
        }
        return builder;
    }

    private CharSequence label(NotificationActionButton button) {
        if (button.getLabel() != 0) {
            try {
                return context.getString(button.getLabel());
            } catch (Resources.NotFoundException e) {
                // fall back to the id
            }
        }
        return button.getId();
    }
}

// Stand-in for the Urban Airship SDK (not served here): push settings kept in memory, the registered listeners, provider and button groups, and the delivery of pushes to them.
package com.urbanairship.push;

import android.app.Notification;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;

import com.urbanairship.push.notifications.NotificationActionButton;
import com.urbanairship.push.notifications.NotificationActionButtonGroup;
import com.urbanairship.push.notifications.NotificationArguments;
import com.urbanairship.push.notifications.NotificationProvider;
import com.urbanairship.push.notifications.NotificationResult;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * {@link #deliverPush} and {@link #openNotification} do what the push service would do; they run
 * on the calling thread.
 */
public class PushManager {

    private static final String TAG = "UrbanAirship";

    private final Context context;
    private final List<PushListener> pushListeners = new CopyOnWriteArrayList<>();
    private final Map<String, NotificationActionButtonGroup> actionGroups = new ConcurrentHashMap<>();
    private volatile boolean userNotificationsEnabled;
    private volatile boolean quietTimeEnabled;
    private volatile Date[] quietTimeInterval;
    private volatile NotificationListener notificationListener;
    private volatile NotificationProvider notificationProvider;

    public PushManager(@NonNull Context context) {
        this.context = context;
    }

    public boolean getUserNotificationsEnabled() {
        return userNotificationsEnabled;
    }

    public void setUserNotificationsEnabled(boolean enabled) {
        userNotificationsEnabled = enabled;
        Log.i(TAG, "userNotificationsEnabled=" + enabled);
    }

    public boolean isQuietTimeEnabled() {
        return quietTimeEnabled;
    }

    public void setQuietTimeEnabled(boolean enabled) {
        quietTimeEnabled = enabled;
        Log.i(TAG, "quietTimeEnabled=" + enabled);
    }

    /** {start, end}, or null until an interval is set. */
    @Nullable
    public Date[] getQuietTimeInterval() {
        Date[] interval = quietTimeInterval;
        return interval == null ? null
                : new Date[]{new Date(interval[0].getTime()), new Date(interval[1].getTime())};
    }

    public void setQuietTimeInterval(@NonNull Date start, @NonNull Date end) {
        quietTimeInterval = new Date[]{new Date(start.getTime()), new Date(end.getTime())};
        Log.i(TAG, "quietTimeInterval " + start + " - " + end);
    }

    @Nullable
    public NotificationListener getNotificationListener() {
        return notificationListener;
    }

    public void setNotificationListener(@Nullable NotificationListener listener) {
        notificationListener = listener;
    }

    @Nullable
    public NotificationProvider getNotificationProvider() {
        return notificationProvider;
    }

    public void setNotificationProvider(@Nullable NotificationProvider provider) {
        notificationProvider = provider;
    }

    public void addPushListener(@NonNull PushListener listener) {
        pushListeners.add(listener);
    }

    public void addNotificationActionButtonGroup(@NonNull String id, @NonNull NotificationActionButtonGroup group) {
        actionGroups.put(id, group);
    }

    @Nullable
    public NotificationActionButtonGroup getNotificationActionGroup(@Nullable String id) {
        return id == null ? null : actionGroups.get(id);
    }

    /**
     * Delivers a push: every push listener gets {@code onPushReceived(message, notificationPosted)};
     * then, when {@code notificationPosted} is true and user notifications are enabled, the
     * notification provider builds the notification, which is posted under the arguments' tag and
     * id, and the notification listener gets {@code onNotificationPosted}.
     *
     * @return the posted notification, or null when none was posted
     */
    @Nullable
    public NotificationInfo deliverPush(@NonNull PushMessage message, boolean notificationPosted) {
        Log.i(TAG, "deliverPush " + message + " notificationPosted=" + notificationPosted);
        for (PushListener listener : pushListeners) {
            listener.onPushReceived(message, notificationPosted);
        }
        if (!notificationPosted) {
            return null;
        }
        NotificationProvider provider = notificationProvider;
        if (!userNotificationsEnabled || provider == null) {
            Log.i(TAG, "deliverPush: not posted (user notifications " + userNotificationsEnabled
                    + ", provider " + provider + ")");
            return null;
        }
        NotificationArguments arguments = provider.onCreateNotificationArguments(context, message);
        NotificationResult result = provider.onCreateNotification(context, arguments);
        Notification notification = result.getNotification();
        if (notification == null) {
            Log.i(TAG, "deliverPush: provider cancelled the notification");
            return null;
        }
        NotificationManagerCompat.from(context)
                .notify(arguments.getNotificationTag(), arguments.getNotificationId(), notification);
        NotificationInfo info = new NotificationInfo(message, arguments.getNotificationId(), arguments.getNotificationTag());
        NotificationListener listener = notificationListener;
        if (listener != null) {
            listener.onNotificationPosted(info);
        }
        return info;
    }

    /** The user opened the notification: returns the notification listener's answer (false without one). */
    public boolean openNotification(@NonNull NotificationInfo info) {
        NotificationListener listener = notificationListener;
        return listener != null && listener.onNotificationOpened(info);
    }

    /**
     * The user tapped button {@code buttonId}. The button counts as foreground unless the group
     * named by the message's interactive type registers it as background. Returns the listener's
     * answer for a foreground button, false otherwise.
     */
    public boolean openNotification(@NonNull NotificationInfo info, @NonNull String buttonId) {
        boolean foreground = true;
        NotificationActionButtonGroup group =
                getNotificationActionGroup(info.getMessage().getInteractiveNotificationType());
        if (group != null) {
            for (NotificationActionButton button : group.getNotificationActionButtons()) {
                if (button.getId().equals(buttonId)) {
                    foreground = button.isForegroundAction();
                }
            }
        }
        NotificationActionButtonInfo buttonInfo = new NotificationActionButtonInfo(buttonId);
        NotificationListener listener = notificationListener;
        if (listener == null) {
            return false;
        }
        if (foreground) {
            return listener.onNotificationForegroundAction(info, buttonInfo);
        }
        listener.onNotificationBackgroundAction(info, buttonInfo);
        return false;
    }
}

// Stand-in for the Urban Airship SDK (not served here): the message, tag and id a notification is built and posted with.
package com.urbanairship.push.notifications;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.urbanairship.push.PushMessage;

public class NotificationArguments {

    private final PushMessage message;
    private final String notificationTag;
    private final int notificationId;

    private NotificationArguments(Builder builder) {
        message = builder.message;
        notificationTag = builder.notificationTag;
        notificationId = builder.notificationId;
    }

    @NonNull
    public static Builder newBuilder(@NonNull PushMessage message) {
        return new Builder(message);
    }

    @NonNull
    public PushMessage getMessage() {
        return message;
    }

    @Nullable
    public String getNotificationTag() {
        return notificationTag;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public static class Builder {
        private final PushMessage message;
        private String notificationTag;
        private int notificationId;

        private Builder(PushMessage message) {
            this.message = message;
        }

        @NonNull
        public Builder setNotificationId(@Nullable String tag, int id) {
            notificationTag = tag;
            notificationId = id;
            return this;
        }

        @NonNull
        public NotificationArguments build() {
            return new NotificationArguments(this);
        }
    }
}

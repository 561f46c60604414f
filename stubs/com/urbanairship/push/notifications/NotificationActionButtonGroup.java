// Stand-in for the Urban Airship SDK (not served here): the action buttons shown for one interactive notification type.
package com.urbanairship.push.notifications;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NotificationActionButtonGroup {

    private final List<NotificationActionButton> buttons;

    private NotificationActionButtonGroup(List<NotificationActionButton> buttons) {
        this.buttons = Collections.unmodifiableList(new ArrayList<>(buttons));
    }

    /** In the order they were added. */
    @NonNull
    public List<NotificationActionButton> getNotificationActionButtons() {
        return buttons;
    }

    public static class Builder {
        private final List<NotificationActionButton> buttons = new ArrayList<>();

        @NonNull
        public Builder addNotificationActionButton(@NonNull NotificationActionButton button) {
            buttons.add(button);
            return this;
        }

        @NonNull
        public NotificationActionButtonGroup build() {
            return new NotificationActionButtonGroup(buttons);
        }
    }
}

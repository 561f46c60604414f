// Stand-in for the Urban Airship SDK (not served here): one action button of a push notification.
package com.urbanairship.push.notifications;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

public class NotificationActionButton {

    private final String id;
    private final int label;
    private final int icon;
    private final boolean foreground;

    private NotificationActionButton(Builder builder) {
        id = builder.id;
        label = builder.label;
        icon = builder.icon;
        foreground = builder.foreground;
    }

    @NonNull
    public String getId() {
        return id;
    }

    @StringRes
    public int getLabel() {
        return label;
    }

    @DrawableRes
    public int getIcon() {
        return icon;
    }

    public boolean isForegroundAction() {
        return foreground;
    }

    public static class Builder {
        private final String id;
        private int label;
        private int icon;
        private boolean foreground;

        public Builder(@NonNull String buttonId) {
            id = buttonId;
        }

        @NonNull
        public Builder setLabel(@StringRes int label) {
            this.label = label;
            return this;
        }

        @NonNull
        public Builder setIcon(@DrawableRes int icon) {
            this.icon = icon;
            return this;
        }

        @NonNull
        public Builder setPerformsInForeground(boolean foreground) {
            this.foreground = foreground;
            return this;
        }

        @NonNull
        public NotificationActionButton build() {
            return new NotificationActionButton(this);
        }
    }
}

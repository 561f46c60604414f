// Stand-in for the Urban Airship SDK (not served here): the notification action button that was tapped.
package com.urbanairship.push;

import androidx.annotation.NonNull;

public class NotificationActionButtonInfo {

    private final String buttonId;
    private final boolean foreground;

    public NotificationActionButtonInfo(@NonNull String buttonId, boolean foreground) {
        this.buttonId = buttonId;
        this.foreground = foreground;
    }

    @NonNull
    public String getButtonId() {
        return buttonId;
    }

    public boolean isForeground() {
        return foreground;
    }
}

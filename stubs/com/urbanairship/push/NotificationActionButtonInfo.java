// Stand-in for the Urban Airship SDK (not served here): the notification action button that was tapped.
package com.urbanairship.push;

import androidx.annotation.NonNull;

public class NotificationActionButtonInfo {

    private final String buttonId;

    public NotificationActionButtonInfo(@NonNull String buttonId) {
        this.buttonId = buttonId;
    }

    @NonNull
    public String getButtonId() {
        return buttonId;
    }
}

// Stand-in for the Urban Airship SDK (not served here): a push payload, wrapping the Bundle the service would receive.
package com.urbanairship.push;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/** The payload's own keys (such as "url") are read from {@link #getPushBundle()}. */
public class PushMessage {

    public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";
    public static final String EXTRA_STYLE = "com.urbanairship.style";
    public static final String EXTRA_NOTIFICATION_TAG = "com.urbanairship.notification_tag";
    public static final String EXTRA_INTERACTIVE_TYPE = "com.urbanairship.interactive_type";

    private final Bundle pushBundle;

    public PushMessage(@NonNull Bundle pushBundle) {
        this.pushBundle = pushBundle;
    }

    @NonNull
    public Bundle getPushBundle() {
        return pushBundle;
    }

    @Nullable
    public String getAlert() {
        return pushBundle.getString(EXTRA_ALERT);
    }

    /** JSON text, e.g. {"big_picture": "..."}. */
    @Nullable
    public String getStylePayload() {
        return pushBundle.getString(EXTRA_STYLE);
    }

    @Nullable
    public String getNotificationTag() {
        return pushBundle.getString(EXTRA_NOTIFICATION_TAG);
    }

    /** The id of the action-button group to show. */
    @Nullable
    public String getInteractiveNotificationType() {
        return pushBundle.getString(EXTRA_INTERACTIVE_TYPE);
    }

    @Override
    public String toString() {
        return "PushMessage" + pushBundle;
    }
}

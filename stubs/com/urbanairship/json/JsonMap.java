// Stand-in for the Urban Airship SDK (not served here): a JSON object on top of org.json.
package com.urbanairship.json;

import androidx.annotation.NonNull;

import org.json.JSONObject;

public class JsonMap {

    private final JSONObject object;

    JsonMap(@NonNull JSONObject object) {
        this.object = object;
    }

    /** The value for {@code key}, or {@link JsonValue#NULL} when absent. */
    @NonNull
    public JsonValue opt(@NonNull String key) {
        Object value = object.opt(key);
        return value == null ? JsonValue.NULL : new JsonValue(value);
    }

    @Override
    public String toString() {
        return object.toString();
    }
}

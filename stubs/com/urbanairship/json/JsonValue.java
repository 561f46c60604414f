// Stand-in for the Urban Airship SDK (not served here): a parsed JSON value on top of org.json.
package com.urbanairship.json;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonValue {

    /** The JSON null, also used for missing values. */
    public static final JsonValue NULL = new JsonValue(null);

    @Nullable
    private final Object value;

    JsonValue(@Nullable Object value) {
        this.value = value == JSONObject.NULL ? null : value;
    }

    /** Null or empty text gives {@link #NULL}. */
    @NonNull
    public static JsonValue parseString(@Nullable String json) throws JsonException {
        if (json == null || json.isEmpty()) {
            return NULL;
        }
        try {
            return new JsonValue(new JSONTokener(json).nextValue());
        } catch (JSONException e) {
            throw new JsonException("Unable to parse: " + json, e);
        }
    }

    /** The value as a map, or an empty map when it is not a JSON object. */
    @NonNull
    public JsonMap optMap() {
        return new JsonMap(value instanceof JSONObject ? (JSONObject) value : new JSONObject());
    }

    /** The string, or {@code defaultValue} when the value is not a string. */
    @NonNull
    public String getString(@NonNull String defaultValue) {
        return value instanceof String ? (String) value : defaultValue;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}

// Stand-in for Adobe Media Heartbeat MediaObject (not served here / service unreachable): a typed map of values.
package com.adobe.primetime.va.simple;

import java.util.LinkedHashMap;
import java.util.Map;

public class MediaObject {
    private final String kind;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public MediaObject() {
        this("empty");
    }

    MediaObject(String kind) {
        this.kind = kind;
    }

    MediaObject put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    public void setValue(String key, Object value) {
        values.put(key, value);
    }

    @Override
    public String toString() {
        return "MediaObject(" + kind + ")" + values;
    }
}

// Stand-in for the Urban Airship SDK (not served here): thrown for text that is not JSON.
package com.urbanairship.json;

public class JsonException extends Exception {
    private static final long serialVersionUID = 1L;

    public JsonException(String message, Throwable cause) {
        super(message, cause);
    }
}

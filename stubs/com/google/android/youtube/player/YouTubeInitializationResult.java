// Stand-in for the YouTube Android Player API (not served here): the outcome of reaching the YouTube service.
package com.google.android.youtube.player;

/**
 * A class with constants rather than an enum: the Kotlin callers call {@code name()}, which Kotlin
 * does not allow on a Java enum.
 */
public final class YouTubeInitializationResult {
    public static final YouTubeInitializationResult SUCCESS = new YouTubeInitializationResult("SUCCESS");
    public static final YouTubeInitializationResult SERVICE_MISSING = new YouTubeInitializationResult("SERVICE_MISSING");

    private final String name;

    private YouTubeInitializationResult(String name) {
        this.name = name;
    }

    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}

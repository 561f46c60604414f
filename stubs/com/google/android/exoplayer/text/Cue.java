// Stand-in for ExoPlayer r1 (not served here): one caption cue, of which the callers read the text.
package com.google.android.exoplayer.text;

public class Cue {
    public final CharSequence text;

    public Cue(CharSequence text) {
        this.text = text;
    }
}

// Stand-in for the ExoMedia fork (not served here): receives the caption cues to show now.
package com.devbrackets.android.exomedia.listener;

import com.google.android.exoplayer.text.Cue;

import java.util.List;

public interface CaptionsListener {
    void onCues(List<Cue> cues);
}

/*
 * Draws playback controls (play/pause, seek bar, elapsed and total time, title, live label,
 * buffering spinner) and drives a player only through its Listener, which must be set before the
 * controls are shown or touched. show makes the controls visible, refreshes them and starts a
 * SHOW_PROGRESS loop on a handler that updates the seek bar about once per second while playing. A
 * message with what 1 hides the controls after a timeout. The seek bar works in thousandths of the
 * duration, and dragging suspends the loop until the finger lifts and the new position goes to the
 * listener.
 */
package com.brarelia.newsappui.views;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.brarelia.newsappcommon.instrumentation.NBCLog;
import com.brarelia.newsappcommon.utils.ApplicationVals;
import com.brarelia.newsappui.R;
import com.brarelia.newsappui.injection.D;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;

/**
 * A view that contains media controls for audio/video content.
 */
public class NBCMediaController extends RelativeLayout {

  private final ApplicationVals appVals = D.I().getAppVals();
  /**
   * Holds the controller only weakly, so queued messages do not keep a detached view alive.
   */
  private final Handler mHandler = new MediaControllerHandler(this);
  private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
    private int newProgress;

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
      if (!fromUser) {
        // We're not interested in programmatically generated changes to
        // the progress bar's position.
        return;
      }

      // Only remembered here; the seek is sent once, when tracking stops.
      newProgress = progress;
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
      // An hour-long timeout keeps the controls up while the user drags.
      show(3600000);
      isDragging = true;
      newProgress = seekBar.getProgress();
      listener.onStartSeek();

      // By removing these pending progress messages we make sure
      // that we won't update the progress while the user adjusts
      // the seekbar.
      mHandler.removeMessages(SHOW_PROGRESS);
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
      isDragging = false;
      updatePausePlay();
      show();

      // Maps thousandths back to milliseconds: duration 120000 and progress 250 give 120000 × 250
      // / 1000 = 30000 ms. duration is the value last read by setProgress.
      final int newPosition = (int) (duration * newProgress / 1000L);
      listener.onSeek(newPosition);
      currentTime.setText(stringForTime(newPosition));

      // Restarts the refresh loop that onStartTrackingTouch stopped.
      mHandler.sendEmptyMessage(SHOW_PROGRESS);
    }
  };
  StringBuilder formatBuilder;
  Formatter formatter;
  private long duration;
  private TextView titleView;
  private ViewGroup durationLayout;
  private SeekBar seekBar;
  private TextView endTime, currentTime, liveText;
  private boolean isShowing;
  private boolean isDragging;
  private boolean isPlaying;
  private boolean isBuffering;
  private ImageButton pauseButton;
  private View loadingSpinner;
  private Listener listener;

  /**
   * The other handler message, what 1, hides the controls.
   */
  private static final int SHOW_PROGRESS = 2;

  public NBCMediaController(final Context context, final AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public NBCMediaController(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);

    inflate(context, R.layout.media_controller, this);
    setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(final View v) {
        hide();
      }
    });

    titleView = findViewById(R.id.title);
    loadingSpinner = findViewById(R.id.loadingProgress);

    pauseButton = findViewById(R.id.pause);
    pauseButton.requestFocus();
    pauseButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(final View v) {
        doPauseResume();
      }
    });

    seekBar = findViewById(R.id.mediacontroller_progress);
    seekBar.setOnSeekBarChangeListener(mSeekListener);
    // Progress is kept in thousandths of the duration rather than in milliseconds.
    seekBar.setMax(1000);

    endTime = findViewById(R.id.time);
    currentTime = findViewById(R.id.time_current);
    liveText = findViewById(R.id.live_text);
    durationLayout = findViewById(R.id.durationLayout);

    formatBuilder = new StringBuilder();
    // The formatter appends into formatBuilder, which stringForTime clears before each use.
    formatter = new Formatter(formatBuilder, Locale.getDefault());
  }

  private void doPauseResume() {
    if (isPlaying) {
      listener.onPause();
      isPlaying = false;
    } else {
      listener.onPlay();
      isPlaying = true;
    }
  }

  private long setProgress() {
    if (isDragging) {
      // Returns 0 without touching the bar so a drag in progress is not overwritten.
      return 0L;
    }

    this.duration = listener.getCurrentDuration();
    final long position = listener.getCurrentPosition();

    long pos = 0L;
    // A zero duration, such as before media is known, leaves the bar at 0 instead of dividing by
    // zero.
    if (duration != 0L) {
      // Example: position 30000 of duration 120000 gives 1000 × 30000 / 120000 = 250.
      pos = 1000L * position / duration;
    }

    seekBar.setProgress((int) pos);
    final int percent = listener.getCurrentBuffering();
    // The listener reports buffering as a percentage, and times 10 matches the 0–1000 scale, so 40
    // becomes 400.
    seekBar.setSecondaryProgress(percent * 10);

    endTime.setText(stringForTime(duration));
    currentTime.setText(stringForTime(position));

    return position;
  }

  private String stringForTime(final long timeMs) {
    final long totalSeconds = timeMs / 1000L;

    final long seconds = totalSeconds % 60L;
    final long minutes = totalSeconds / 60L % 60L;

    final long hours = totalSeconds / 3600L;
    formatBuilder.setLength(0);
    // Hours appear only when nonzero: 3725000 ms gives 1:02:05 and 95000 ms gives 01:35.
    return ((hours > 0L) ? formatter.format("%d:%02d:%02d", hours, minutes, seconds) : formatter.format("%02d:%02d", minutes, seconds))
        .toString();
  }

  private void updatePausePlay() {
    pauseButton.setImageResource(isPlaying ? R.drawable.btn_pause : R.drawable.btn_play);
    // While buffering, the spinner takes the place of the play/pause button.
    pauseButton.setVisibility(isBuffering ? GONE : VISIBLE);
    loadingSpinner.setVisibility(isBuffering ? VISIBLE : GONE);
  }

  @Override
  public boolean dispatchKeyEvent(final KeyEvent event) {
    final int keyCode = event.getKeyCode();
    // Only the first press of these keys toggles, so a held key does not flip playback repeatedly.
    if (event.getRepeatCount() == 0
        && event.getAction() == KeyEvent.ACTION_DOWN
        && (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
        || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
        || keyCode == KeyEvent.KEYCODE_SPACE)) {
      doPauseResume();
      show();
      pauseButton.requestFocus();
      return true;
    } else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP) {
      if (isPlaying) {
        isPlaying = false;
        listener.onPause();
        updatePausePlay();
      }
      return true;
    } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
        || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
      // Volume keys pass through without showing the controls.
      return super.dispatchKeyEvent(event);
    } else if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
      hide();
      return true;
    }

    // Any other key brings the controls up before normal dispatch.
    show();
    return super.dispatchKeyEvent(event);
  }

  public void hide() {
    hide(true);
  }

  public void hide(final boolean showAnimAndUpdateState) {
    if (isShowing) {
      try {
        mHandler.removeMessages(SHOW_PROGRESS);
      } catch (final IllegalArgumentException e) {
        NBCLog.w("DEBUG", "", e);
      }

      // With false the view is hidden at once, without the fade-out.
      if (showAnimAndUpdateState) {
        startAnimation(AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.quick_fade_out));
      }
      setVisibility(View.GONE);
      isShowing = false;
    }
  }

  public boolean isShowing() {
    return isShowing;
  }

  @Override
  public boolean onTrackballEvent(final MotionEvent ev) {
    show();
    return false;
  }

  @Override
  public void setEnabled(final boolean enabled) {
    pauseButton.setEnabled(enabled);
    setSeekable(enabled);
    super.setEnabled(enabled);
  }

  public void setIsBuffering(final boolean isBuffering) {
    this.isBuffering = isBuffering;
    updatePausePlay();
  }

  public void setIsPlaying(final boolean isPlaying) {
    // A play state report also ends buffering, swapping the spinner back for the button.
    this.isBuffering = false;
    this.isPlaying = isPlaying;
    updatePausePlay();
  }

  public void setListener(final Listener listener) {
    this.listener = listener;
  }

  public void setLiveStatus(final boolean isLive) {
    if (isLive) {
      durationLayout.setVisibility(GONE);
      liveText.setVisibility(View.VISIBLE);
    } else {
      durationLayout.setVisibility(View.VISIBLE);
      liveText.setVisibility(GONE);
    }
  }

  public void setSeekable(final boolean isSeekable) {
    seekBar.setThumb(isSeekable ? ContextCompat.getDrawable(getContext(), R.drawable.btn_scrubber_selector) : null);
    seekBar.setEnabled(isSeekable);
  }

  public void setShowSeek(final boolean showSeek) {
    final int visibility = showSeek ? View.VISIBLE : View.GONE;
    seekBar.setVisibility(visibility);
    endTime.setVisibility(visibility);
    currentTime.setVisibility(visibility);
  }

  public void setTitle(final String title) {
    titleView.setText(title);
  }

  public void show() {
    show(3000);
  }

  public void show(final int timeoutMs) {
    if (!isShowing) {
      // Refreshes the bar before the view becomes visible so it does not first show stale values.
      setProgress();
      pauseButton.requestFocus();
      setVisibility(View.VISIBLE);
      isShowing = true;
      startAnimation(AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.quick_fade_in));
    }

    updatePausePlay();

    // Sent on every call, so the refresh loop restarts even when the controls are already showing.
    mHandler.sendEmptyMessage(SHOW_PROGRESS);

    final Message msg = mHandler.obtainMessage(1);
    // A zero timeout schedules no auto-hide, yet leaves any hide message already queued in place.
    if (timeoutMs != 0) {
      mHandler.removeMessages(1);
      mHandler.sendMessageDelayed(msg, timeoutMs);
    }
  }

  public interface Listener {
    int getCurrentBuffering();

    long getCurrentDuration();

    long getCurrentPosition();

    void onPause();

    void onPlay();

    void onSeek(int position);

    void onStartSeek();
  }

  private static class MediaControllerHandler extends Handler {
    private final WeakReference controllerWeakReference;

    MediaControllerHandler(final NBCMediaController controller) {
      controllerWeakReference = new WeakReference<>(controller);
    }

    @Override
    public void handleMessage(final Message msg) {
      final NBCMediaController controller = (NBCMediaController) controllerWeakReference.get();
      if (controller == null) {
        return;
      }

      long pos;
      switch (msg.what) {
        case 1:
          controller.hide();
          break;
        case SHOW_PROGRESS:
          pos = controller.setProgress();
          // The loop stops on its own once paused, dragging or hidden; show or the end of a drag
          // starts it again.
          if (controller.isPlaying && !controller.isDragging && controller.isShowing) {
            // Aims the next tick at the next whole second of playback: at position 12300 ms the
            // delay is 1000 − 300 = 700 ms.
            sendMessageDelayed(obtainMessage(SHOW_PROGRESS), 1000 - (pos % 1000));
          }
          break;
      }
    }
  }
}

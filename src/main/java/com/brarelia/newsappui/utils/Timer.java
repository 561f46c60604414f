package com.brarelia.newsappui.utils;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Allows you to time the length of time a start and stop call has taken. If the call takes longer than the timeout period given
 * in the start method, onTimeout will be called. If it finishes inside the timeout period. onComplete will be called. Time taken
 * is always calculated based on when start and stop are called, regardless of the timeout
 */
public abstract class Timer {
  private static final HandlerThread handlerThread;
  private static final Handler handler;
  private boolean isRunning = false;
  private long start = 0;
  private long end = 0;
  private final Runnable timeoutRunnable = new Runnable() {
    @Override
    public void run() {
      // The call has taken too long. Flag that and let everyone know
      synchronized (Timer.this) {
        if (!isRunning) {
          return;
        }
        end = System.nanoTime();
        isRunning = false;
      }
      onTimeout();
    }
  };

  static {
    handlerThread = new HandlerThread("Timers");
    handlerThread.start();
    handler = new Handler(handlerThread.getLooper());
  }

  /**
   * Nanoseconds are truncated to whole milliseconds: 2,500,000 ns gives 2.
   */
  protected synchronized long getElapsedTimeMillis(){
    long currentTime = isRunning ? System.nanoTime() : end;
    return (currentTime - start) / 1000000;
  }

  protected abstract void onComplete();

  protected abstract void onTimeout();

  public synchronized void start(long timeoutInMs) {
    this.isRunning = true;
    handler.postDelayed(timeoutRunnable, timeoutInMs);
    start = System.nanoTime();
  }

  /**
   * After a timeout, isRunning is already false, so stop does not call onComplete.
   */
  public void stop() {
    handler.removeCallbacks(timeoutRunnable);
    boolean wasRunning;
    synchronized (this) {
      wasRunning = isRunning;
      if (isRunning) {
        end = System.nanoTime();
        isRunning = false;
      }
    }
    if (wasRunning) {
      onComplete();
    }
  }
}

/*
 * Gates every call to android.util.Log on a level fixed once, when the class loads: VERBOSE when
 * D.I().isDebugMode() is true, WARN otherwise. In release mode only w and e reach the system log;
 * d, i and v are dropped. D.register must run before this class is first touched, or D.I() returns
 * null and class initialisation fails.
 */
package com.brarelia.newsappcommon.instrumentation;

import android.util.Log;

import com.brarelia.newsappcommon.injection.D;

/**
 * Logging wrapper class to handle turning logging on and off
 * based on debug mode.
 */
public class NBCLog {

    private static final int VERBOSITY_LEVEL =
            D.I().isDebugMode() ? Log.VERBOSE : Log.WARN;

    public static void d(String tag, String message, Throwable throwable) {
        // Each method compares the fixed level with its own Log constant; with WARN (5) set, this
        // DEBUG (3) check is false.
        if (VERBOSITY_LEVEL <= Log.DEBUG) {
            Log.d(tag, message, throwable);
        }
    }

    public static void d(String tag, String message) {
        if (VERBOSITY_LEVEL <= Log.DEBUG) {
            Log.d(tag, message);
        }
    }

    public static void e(String tag, String message, Throwable throwable) {
        if (VERBOSITY_LEVEL <= Log.ERROR) {
            Log.e(tag, message, throwable);
        }
    }

    public static void e(String tag, String message) {
        if (VERBOSITY_LEVEL <= Log.ERROR) {
            Log.e(tag, message);
        }
    }

    public static void i(String tag, String message, Throwable throwable) {
        if (VERBOSITY_LEVEL <= Log.INFO) {
            Log.i(tag, message, throwable);
        }
    }

    public static void i(String tag, String message) {
        if (VERBOSITY_LEVEL <= Log.INFO) {
            Log.i(tag, message);
        }
    }

    public static void v(String tag, String message) {
        if (VERBOSITY_LEVEL <= Log.VERBOSE) {
            Log.v(tag, message);
        }
    }

    public static void w(String tag, String message, Throwable throwable) {
        if (VERBOSITY_LEVEL <= Log.WARN) {
            Log.w(tag, message, throwable);
        }
    }

    public static void w(String tag, String message) {
        if (VERBOSITY_LEVEL <= Log.WARN) {
            Log.w(tag, message);
        }
    }

    public static class Tag {
    }
}

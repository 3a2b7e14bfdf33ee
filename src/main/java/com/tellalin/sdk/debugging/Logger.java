/*
 * Sends every SDK message to android.util.Log under one fixed tag, at debug or error level.
 */
package com.tellalin.sdk.debugging;

import android.util.Log;

/**
 * The SDK's log, written to android.util.Log under one tag.
 */
public final class Logger {

    private static final String TAG = "Tellalin";

    private Logger() {
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    /**
     * Log.e with a Throwable also writes that throwable's stack trace.
     */
    public static void printStackTrace(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}

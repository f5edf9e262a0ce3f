/*
 * Writes the local push's debug and error messages to logcat under one tag.
 */
package com.obvanix.sdk.third.push.utils;

import android.util.Log;

/**
 * The local push's log.
 */
public class PushLog {
    private static final String TAG = "PDPush";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * Logs the exception's stack trace with an empty message.
     */
    public static void e(Exception e) {
        Log.e(TAG, "", e);
    }
}

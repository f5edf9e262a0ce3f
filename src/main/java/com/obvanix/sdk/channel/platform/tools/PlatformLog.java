package com.obvanix.sdk.channel.platform.tools;

import android.util.Log;

/**
 * The platform layer's log, under its own tag or a given one; debug and info lines only while the
 * config's debug mode is on, errors always.
 */
public class PlatformLog {
    private static final String TAG = "PDPlatform";
    /**
     * On until setDebugLog turns it off, so debug lines print before the config is read.
     */
    private static boolean debugLog = true;

    public static void setDebugLog(boolean debug) {
        debugLog = debug;
    }

    public static void d(String msg) {
        if (debugLog) Log.d(TAG, msg);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (debugLog) Log.i(tag, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        // String.valueOf turns a null msg into "null" instead of passing null on.
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(Throwable e) {
        Log.e(TAG, "", e);
    }
}

package com.obvanix.utils.LogUtils;

import android.util.Log;

/**
 * SDK log output under one tag. e() takes any value: messages, server codes and exceptions.
 */
public class PDLog {
    private static final String TAG = "PDSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static void e(Object msg) {
        // A Throwable is logged with its stack trace. Anything else, null included, is logged as
        // its String.valueOf text.
        if (msg instanceof Throwable) {
            Log.e(TAG, "", (Throwable) msg);
        } else {
            Log.e(TAG, String.valueOf(msg));
        }
    }
}

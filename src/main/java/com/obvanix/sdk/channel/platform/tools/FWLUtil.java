package com.obvanix.sdk.channel.platform.tools;

import android.app.Activity;
import android.content.Context;
import android.os.HandlerThread;

/**
 * The platform's background thread, started once at init. Its callers show no work for it beyond
 * its name, so it only runs, ready for background work of the platform.
 */
public class FWLUtil {
    private static Context mContext;
    private static HandlerThread mThread;

    public static void initManger(Activity activity) {
        mContext = activity.getApplicationContext();
    }

    /**
     * initManger must run first, because mContext is read here. Synchronized together with the
     * null check, so two calls start only one thread.
     */
    public static synchronized void startNativeThread() {
        if (mThread == null) {
            mThread = new HandlerThread("pd-platform-" + mContext.getPackageName());
            mThread.start();
        }
    }
}

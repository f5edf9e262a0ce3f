package com.obvanix.sdk.third.crash.impl;

import android.content.Context;

public class CrashServiceImpl {

    /**
     * The flag debug is passed on as the Bugly debug switch.
     */
    public static void PDCrashInit(Context mContext,boolean debug) {
            PDCrashWithBugly.newInstance().onInit(mContext, debug);
    }
}

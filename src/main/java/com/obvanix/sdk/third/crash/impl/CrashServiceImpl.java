package com.obvanix.sdk.third.crash.impl;

import android.content.Context;

public class CrashServiceImpl {

    /**
     * The flag s is passed on as the Bugly debug switch.
     */
    public static void PDCrashInit(Context mContext,boolean s) {
            PDCrashWithBugly.newInstance().onInit(mContext, s);
    }
}

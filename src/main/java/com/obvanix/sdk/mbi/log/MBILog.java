package com.obvanix.sdk.mbi.log;

import com.obvanix.utils.LogUtils.PDLog;

/** The analytics log, written to the SDK's log with an MBI mark. */
public class MBILog {
    private static final MBILog instance = new MBILog();

    public static MBILog getInstance() {
        return instance;
    }

    public void d(String msg) {
        PDLog.d("MBI " + msg);
    }

    public void e(Object msg) {
        // Throwables pass through as they are, keeping the stack trace. Anything else becomes text
        // marked MBI.
        PDLog.e(msg instanceof Throwable ? msg : "MBI " + msg);
    }
}

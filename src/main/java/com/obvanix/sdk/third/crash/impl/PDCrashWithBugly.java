/*
 * Starts Bugly crash reporting with an app id read from the common properties, through one lazily
 * created shared instance.
 */
package com.obvanix.sdk.third.crash.impl;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;

public class PDCrashWithBugly {
    private static PDCrashWithBugly _instance;


    /**
     * The instance is built on the first call and reused after that.
     */
    public static synchronized PDCrashWithBugly newInstance() {
        if (_instance == null) {
            synchronized (PDCrashWithBugly.class) {
                if (_instance == null) {
                    _instance = new PDCrashWithBugly();
                }
            }
        }
        return _instance;
    }


    public void onInit(Context mContext,boolean debug) {
        /**
         * 一般建议在测试时设置为true，debug参数设置为true时，会在Logcat的${CrashReport.TAG}
         * 输出日志，建议在确认集成无误后，将debug参数设置为false避免影响应用性能
         */
        try {
            // The app id comes from the key bugly_appid in the common properties.
            String strBugluAppid = PropertiesUtil.getCommPro(mContext, "bugly_appid");
            CrashReport.initCrashReport(mContext, strBugluAppid, debug);

        }catch (Exception e){
            // On failure the stack trace is printed and the app runs on without crash reporting.
            e.printStackTrace();
        }
    }

}

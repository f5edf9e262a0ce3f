/*
 * Starts the SDK's analytics once per process by logging the device ID and requesting the
 * advertising ID asynchronously. In the ID callback it sends the first-activation logs only while
 * the stored activation flag is empty, then the per-launch valid-user, start and event logs
 * through MBILogManager and CMBILogManager. After the request it starts a 100 ms polling timer.
 * The timer waits until MBIServiceManager holds a callback, then posts onFinished to the main
 * thread. The static isStart flag blocks a second run of init.
 */
package com.obvanix.sdk.mbi.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obvanix.sdk.mbi.callback.GoogleIdCallBack;
import com.obvanix.sdk.mbi.log.MBILog;
import com.obvanix.utils.PDUtils.SPUtils;
import com.obvanix.utils.SystemUtils.SystemUtils;

import java.util.Timer;
import java.util.TimerTask;

public class MBIInit {
    private static MBILog log = MBILog.getInstance();
    private static boolean isStart = false;
    private static Timer mMBICallBackTimer = null;
    private static TimerTask mMBICallBackTimerTask = null;

    public static void init(final Context context) {
        // isStart is set only after the ID request and the timer start, so a repeat call returns
        // before it can schedule a second timer.
        if (isStart)
            return;
        log.d("DeviceId:" + SystemUtils.getDeviceId(context));
        SystemUtils.getGoolgeAdvertisingIDWithCallBack(context, new GoogleIdCallBack() {
            @Override
            public void postGoogleID(String googleID) {
                // The flag is written as "succeed" right after the four activation logs, so they
                // are sent only while the stored value is empty.
                if (TextUtils.isEmpty(SPUtils.getActiveSP(context))) {
                    MBILogManager.printActiveLog(context);
                    MBILogManager.printAdHttpCPSAtcivelog(context);
                    MBILogManager.printAdHttpAtcivelog(context, "activate_android");
                    MBILogManager.printAdHttpAtcivelog(context, "install_activate_android");
                    SPUtils.setActiveSP(context, "succeed");
                }
                // The valid-user log is scheduled on MBILogManager's scheduler, so
                // MBILogManager.init() must have run before this callback fires.
                MBILogManager.printAdhttpValiduerlog(context);

                MBILogManager.printStartLog(context);

                MBILogManager.printAdHttpAtcivelog(context, "start_activate_android");

                CMBILogManager.printEventLog(context, "0", "110001", "");
            }
        });

        isStart = true;
        getMBICallBackTimer();
    }

    public static void getMBICallBackTimer() {

        // Each call creates a new Timer and overwrites both static fields, so a task started by an
        // earlier call keeps running on its own timer.
        mMBICallBackTimer = new Timer();
        mMBICallBackTimerTask = new TimerTask() {
            @Override
            public void run() {
                try {

                    // Polls from time 0 every 100 ms and does nothing until a callback is
                    // registered. Timer runs on its own thread, so onFinished is posted to the
                    // main looper, and the timer is then cancelled so that onFinished is delivered
                    // once.
                    if (MBIServiceManager.getInstance().getMBICallBack() != null) {

                        new Handler(Looper.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {
                                MBIServiceManager.getInstance().getMBICallBack().onFinished();
                            }
                        });


                        //取消任务计划
                        mMBICallBackTimer.cancel();

                    }
                } catch (Exception e) {
                    // An exception here is only logged; the timer is not cancelled, so the check
                    // runs again on the next tick.
                    log.e(e);
                }

            }
        };

        mMBICallBackTimer.schedule(mMBICallBackTimerTask, 0, 100);
    }


}

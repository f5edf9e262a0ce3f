/*
 * Background service that turns stored local push items into notifications. On creation a Timer
 * fires at once and then every 30 seconds. Each run shows the items due within one minute of now,
 * then sets an alarm one minute before the next pending item. The alarm broadcasts the wake action
 * that PDPushWithFCM registers a receiver for. onStartCommand sets the same alarm on each start.
 * GrayInnerService is a separate service that enters the foreground with the same id and stops
 * itself at once.
 */
package com.obvanix.sdk.third.push.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.obvanix.sdk.third.push.Provider.PDPushResolverHelper;
import com.obvanix.sdk.third.push.sqlite.PDPushDAO;
import com.obvanix.sdk.third.push.utils.PushHelper;
import com.obvanix.sdk.third.push.utils.PushLog;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PDPushService extends Service {


    // 定时器任务
    private final Timer timer = new Timer();

    private static final int ALARM_INTERVAL = 5 * 60 * 1000;
    /**
     * In milliseconds: the half-width of the window handleNotify scans, and how far ahead of a due
     * push the wake alarm fires.
     */
    private static final int NEED_PUSH_BEFORE_TIME = 1000 * 60;
    private static final int PUSH_CHECKTIME_INTERVAL = 30* 1000;
    /**
     * Foreground notification id shared by this service and GrayInnerService.
     */
    private static final int GRAY_SERVICE_ID = -19900810;

    /**
     * Runs on the Timer's own background thread, not the main thread. Each run first shows the due
     * items, then re-arms the wake alarm.
     */
    private TimerTask task = new TimerTask() {
        @Override
        public void run() {
            PushLog.d("Runnable handle push ->start");
            handleNotify();
            handleAwake();
            PushLog.d("Runnable handle push ->end");
        }
    };

    /**
     * A fixed request code, so every handleAwake call targets the same PendingIntent.
     */
    public static final int WAKE_REQUEST_CODE = 180531;
    PDPushResolverHelper mContentResolver;
    private Context mContext;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PushLog.d("PDPushService -> onCreate");

        mContext = this;
        mContentResolver = new PDPushResolverHelper(mContext);
        if (mContentResolver == null) PushLog.e("数据库还没有创建,请查看问题");
        PushLog.d("PDpush serivce timer  -> start");
        // The first run is immediate. mContentResolver must already be assigned here, because the
        // task reads it on that first run.
        timer.schedule(task, 0, PUSH_CHECKTIME_INTERVAL);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushLog.d("PDPushService->onStartCommand");

        // Only below API 18 does the service go foreground here, and it does so with an empty
        // Notification.
        if (Build.VERSION.SDK_INT < 18) {
            startForeground(GRAY_SERVICE_ID, new Notification());
        }

        handleAwake();
        // START_STICKY asks the system to recreate the service after it is killed. That runs
        // onCreate again and starts a new timer.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        PushLog.e("PDPushService onDestroy ->start");
        // Stops future runs of the task. A cancelled Timer cannot schedule again, and a recreated
        // service gets a fresh one from its field initializer.
        timer.cancel();
        super.onDestroy();
        PushLog.e("PDPushService onDestroy ->end");
    }

    private void handleNotify() {
        // 查询当前时间前后需要推送的消息
        Long curtime = System.currentTimeMillis();
        // For example, at 10:00:00 the query covers 09:59:00 through 10:01:00, so an item due up
        // to a minute ago or a minute ahead is handled on this pass.
        long mintime = curtime - NEED_PUSH_BEFORE_TIME;
        long maxtime = curtime + NEED_PUSH_BEFORE_TIME;

        List<PDPushDAO> list = mContentResolver.queryNeedPushNotify(mintime,maxtime);

        for(int i=0;i<list.size();i++){
            PDPushDAO myPushDAO = list.get(i);

            PushLog.d(String.format("handleNotify 找到推送的消息[%s],内容为[%s]",PushHelper.getTimeToString(myPushDAO.getTime()), myPushDAO.getTitle()));
            // 最前面一个是需要推送的消息,那么前面的几个消息都可以清掉了
            if (i == 0){
                PushLog.d(String.format("删除的时间点消息[%s],内容为[%s]",PushHelper.getTimeToString(myPushDAO.getTime()), myPushDAO.getTitle()));
                // This cleanup runs once per pass, keyed on the first item's time, before any
                // notification is added.
                mContentResolver.deleteOutTimeNotify(myPushDAO.getTime());
            }
            // Every item in the window is passed to Contents.addNotify, including the first, along
            // with the shared resolver.
            Contents.addNotify(mContext, myPushDAO, mContentResolver);
        }


    }

    private void handleAwake() {
        // 安排一下闹铃以备提前唤醒

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent();
        alarmIntent.setAction("com.obvanix.wake.gray");

        // From API 26 the broadcast is limited to this package, so only its own receiver gets it.
        if (Build.VERSION.SDK_INT >= 26) {
            alarmIntent.setPackage(mContext.getPackageName());
        }

        // The fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent. Setting an
        // alarm with an existing PendingIntent replaces the earlier alarm, so at most one wake
        // alarm is pending.
        PendingIntent operation = PendingIntent.getBroadcast(mContext,
                WAKE_REQUEST_CODE, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Long localtime = System.currentTimeMillis();
        // If there is no future item, the method returns early, and any alarm set by an earlier
        // call stays in place.
        PDPushDAO pdPushDAO = mContentResolver.getNextPushNotify(localtime);
        if (pdPushDAO == null) {
            PushLog.d("handleAwake find 没有添加过本地推送，不会唤醒");
            return;
        }
        try {
            PushLog.d("找到需要推送的消息，推送時間為["+PushHelper.getTimeToString(pdPushDAO.getTime()) + "]");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Type 0 is RTC_WAKEUP, a wall-clock time that wakes the device. A push due at
                // 10:05:00 fires the broadcast at 10:04:00. From API 19, setExact is used because
                // plain set may be deferred there.
                alarmManager.setExact(0, pdPushDAO.getTime() - NEED_PUSH_BEFORE_TIME, operation);
            } else {
                alarmManager.set(0, pdPushDAO.getTime() - NEED_PUSH_BEFORE_TIME, operation);
            }
        } catch (Exception e) {
            e.printStackTrace();
            PushLog.e("handleAwake error");
            PushLog.e(e);
        }

        return;
    }

    /**
     * 内部需要启动的service。
     *
     */
    public static class GrayInnerService extends Service {

        @Override
        public void onCreate() {
            PushLog.d("InnerService -> onCreate");
            super.onCreate();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            PushLog.d(" InnerService -> onStartCommand");
            // Enters the foreground under the same id as PDPushService, then stops itself right
            // away.
            startForeground(GRAY_SERVICE_ID, new Notification());
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public IBinder onBind(Intent intent) {
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Override
        public void onDestroy() {
            PushLog.d("InnerService -> onDestroy");
            super.onDestroy();
        }
    }

}

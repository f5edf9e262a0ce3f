/*
 * Sets up local, time-based push notifications. init schedules a recurring background job and
 * registers a receiver for the wake and notice broadcasts. doAddLocalPush stores a title, content
 * and trigger time through PDPushResolverHelper, then schedules the same job again.
 * PDPushJobSchedulerService and PDPushReceiver then act on the stored items. cancelAllAlarmTimer
 * clears the stored items through the same helper but leaves the job and the receiver in place.
 */
package com.obvanix.sdk.third.push.impl;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.Lifetime;
import com.firebase.jobdispatcher.Trigger;
import com.obvanix.sdk.third.push.Provider.PDPushResolverHelper;
import com.obvanix.sdk.third.push.receiver.PDPushReceiver;
import com.obvanix.sdk.third.push.service.PDPushJobSchedulerService;
import com.obvanix.sdk.third.push.service.PDPushService;
import com.obvanix.sdk.third.push.sqlite.PDPushDAO;
import com.obvanix.sdk.third.push.utils.PushHelper;
import com.obvanix.sdk.third.push.utils.PushLog;

public class PDPushWithFCM {

    /**
     * Schedules the job before it registers the receiver. Both steps run on every call, so calling
     * init twice leaves two receivers registered.
     */
    public static void init(Context context){
        PushLog.d("PDPushWithFCM Loacalpush init->start");
        doPushJob(context);
        registerReceiver(context);
        PushLog.d("PDPushWithFCM Loacalpush init->end");

    }

    public static void initPushServer(Context context){
        Intent intent = new Intent(context,PDPushService.class);
        context.startService(intent);
    }

    private static void registerReceiver(Context context) {

        BroadcastReceiver br = new PDPushReceiver();
        IntentFilter filter = new IntentFilter("com.obvanix.wake.gray");
        filter.addAction("com.obvanix.notice.action");
        // Registering on the application context ties the receiver to the process rather than to
        // the caller, so it keeps receiving after an Activity passed in here has finished.
        context.getApplicationContext().registerReceiver(br, filter);
    }

    public static void doAddLocalPush(Activity activity,String Title
            , String Content, String Date, String Hour, String Min){
        PushLog.d(String.format("fcm doAddLocalPush titile[%s],Content[%s],Data[%s],Hour[%s],Min[%s]",Title,Content,Date,Hour,Min));
        // Converts the date, hour and minute strings into epoch milliseconds. A result of 0 marks
        // a failed conversion.
        Long pushTime = PushHelper.StringTimeToLocalTime(Date,Hour,Min);
        long localtime = System.currentTimeMillis();
        if (pushTime == 0){
            PushLog.e("推送添加时间转换失败");
        }
        else if (localtime < pushTime){
            PushLog.d("doAddLocalPush 开始添加推送");
            PDPushDAO item = new PDPushDAO();
            item.setTitle(Title);
            item.setContent(Content);
            item.setTime(pushTime);
            PDPushResolverHelper contentResolver = new PDPushResolverHelper(activity.getApplicationContext());

            contentResolver.addNotifyItem(item);
            // Below API 21 the item is stored, but no job is scheduled from here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                doPushJob(activity);
            }

        }
        else{
            PushLog.d("添加的推送时间已过期local[" + localtime +"] push_time["+pushTime+"]");
        }
    }

    private static void doPushJob(Context activity){
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(activity));
        // Builds a recurring job with a fixed tag that outlives reboots. It runs
        // PDPushJobSchedulerService once in every 30 to 60 second window.
        Job myJob = dispatcher.newJobBuilder()
                .setService(PDPushJobSchedulerService.class) //指定基于JobService实现定时任务逻辑
                .setTag("pd_push_tag")
                .setLifetime(Lifetime.FOREVER) //设置生命周期为永久，即便重启手机也不被销毁而存在（启动探测恢复）
                .setRecurring(true) //设置为循环
                .setTrigger(Trigger.executionWindow(30, 60)) //设置触发条件：30s至60s循环一次
                .build();
        // mustSchedule throws rather than returning a result code when scheduling fails, so a
        // failure propagates out of init or doAddLocalPush.
        dispatcher.mustSchedule(myJob);
    }

    /**
     * Despite its name, this only deletes the stored notification items. The recurring job and the
     * registered receiver are left running.
     */
    public static void cancelAllAlarmTimer(Context context){
        PushLog.d("cancelAllAlarmTimer -> start");
        PDPushResolverHelper contentResolver = new PDPushResolverHelper(context.getApplicationContext());
        contentResolver.deleteAllNotifys();
        PushLog.d("cancelAllAlarmTimer -> finish");
    }
}

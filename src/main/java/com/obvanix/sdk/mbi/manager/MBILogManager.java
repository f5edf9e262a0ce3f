/*
 * Builds analytics payloads with LogUtils and posts each as an HTTP form of appkey, type and log
 * to the upload domain from MBIConstant. init() fills the shared static entity singletons and
 * creates a one-thread scheduler. The account singleton feeds the online, login, gabriel, register
 * and recharge-button payloads. Most print methods return on a null context and otherwise send on
 * the caller's thread. The valid-user log is delayed five minutes and game events run on the
 * scheduler, so init() must come before those two. The deprecated print methods only log a
 * message.
 */
package com.obvanix.sdk.mbi.manager;

import android.content.Context;
import android.text.TextUtils;

import com.obvanix.sdk.mbi.callback.ResponseListener;
import com.obvanix.sdk.mbi.constant.MBIConstant;
import com.obvanix.sdk.mbi.entity.MBIAccount;
import com.obvanix.sdk.mbi.entity.MBICharge;
import com.obvanix.sdk.mbi.entity.MBIDuration;
import com.obvanix.sdk.mbi.entity.MBIItem;
import com.obvanix.sdk.mbi.entity.MBIRole;
import com.obvanix.sdk.mbi.log.MBILog;
import com.obvanix.sdk.mbi.network.HttpRequest;
import com.obvanix.sdk.mbi.network.Parameter;
import com.obvanix.sdk.mbi.util.LogUtils;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;
import com.obvanix.utils.PDUtils.SPUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MBILogManager {
    /**
     * Value sent as the "type" form field for game events.
     */
    public static final String GAMEVENT_TYPE = "gameevent";
    public static boolean isInit = false;
    @Deprecated
    public static MBICharge mCharge;
    @Deprecated
    public static MBIDuration mDuration;
    @Deprecated
    public static MBIItem mItem;
    @Deprecated
    public static MBIRole mRole;
    /**
     * Read by the account-based payload builders; init() fills it only when it is null, so an
     * account assigned earlier is kept.
     */
    public static MBIAccount mAccount;
    static MBILog log = MBILog.getInstance();
    /**
     * Single-thread scheduler shared by the delayed valid-user task and the game-event tasks, so
     * they run one at a time; it exists only after init().
     */
    private static ScheduledExecutorService poolsch = null;

    public static void init() {

        if (MBILogManager.mAccount == null) {
            mAccount = MBIAccount.getInstance();
        }
        mCharge = MBICharge.getInstance();
        mDuration = MBIDuration.getInstance();
        mItem = MBIItem.getInstance();
        mRole = MBIRole.getInstance();
        // The null check makes repeated init() calls reuse one pool instead of creating another.
        if (poolsch == null) {
            poolsch = java.util.concurrent.Executors.newScheduledThreadPool(1);

        }
        log.d("MBILogManager init finish");
    }

    /**
     * A null context is logged as an error and the caller skips its log without sending anything.
     */
    private static boolean check(Context context) {
        if (context == null) {
            log.e("printLog context is null");
            return false;
        }
        return true;
    }

    public static void onDestroy() {

    }

    public static void printActiveLog(Context context) {
        if (!check(context))
            return;
        String content = LogUtils.getActiveContent(context);
        //print sdk on line storage log
        sendHttpLog(context, "active", content);

    }

    /***
     * 统计主动请求sdk日志对象
     *
     * @param context
     */
    public static void printSDKStartLog(Context context) {
        if (!check(context))
            return;
        String content = LogUtils.getSDKStartContent(context);
        //print sdk on line storage log
        sendHttpLog(context, "sdkstart", content);
    }

    /**
     * 统计主动请求sdk日志对象
     *
     * @param context
     */
    public static void printStartLog(Context context) {
        if (!check(context))
            return;
        String content = LogUtils.getStartContent(context);
        //print sdk on line storage log
        sendHttpLog(context, "start", content);
    }

    /**
     * 5分钟后发送一次有效用户日志
     *
     * @param context
     */
    public static void printAdhttpValiduerlog(final Context context) {
        log.d("Validuerlog");
        if (!check(context))
            return;
        // The task is handed to the scheduler as a Runnable, so only its run() executes on the
        // pool thread after 5 minutes. The content is built when the task fires, not at call time.
        // A failure is caught and logged, not retried.
        poolsch.schedule(new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    log.d("Validuerlog start");
                    String content = LogUtils.getValiduser(context);
                    sendHttpLog(context, "adhttp", content);
                } catch (Exception e) {
                    log.e(e);
                }
            }
        }), 5, TimeUnit.MINUTES);

    }

    /**
     * 广告激活日志
     *
     * @param context
     */

    public static void printAdHttpAtcivelog(Context context, String adActivityType) {
        if (!check(context))
            return;
        String content = LogUtils.getAdActiveContent(context, adActivityType);
        sendHttpLog(context, "adhttp", content);
    }

    /**
     * cps 渠道
     *
     * @param context
     */
    public static void printAdHttpCPSAtcivelog(Context context) {
        if (!check(context))
            return;
        // The CPS activation log is sent only when pd_cps_id in common.properties is non-empty;
        // otherwise this call sends nothing.
        String strCpsID = PropertiesUtil.getString(context, "common.properties", "pd_cps_id");
        if (!TextUtils.isEmpty(strCpsID)) {
            String content = LogUtils.getAdCPSContent(context);
            sendHttpLog(context, "adhttp", content);
        }

    }

    /**
     * send http log
     *
     * @param context
     * @param logType
     * @param sendLog
     */

    public static void sendHttpLog(Context context, String logType, String sendLog) {
        // The full payload is written to the debug log before the upload.
        log.d("sendHttpLog Logtype:[" + logType + "],log:[" + sendLog + "]");

        // Headers are set on the instance returned by getInstance, then the form is posted. The
        // listener only logs success or the error message, so a failed upload is not retried or
        // queued here.
        HttpRequest.getInstance(context).setHeaders(new Parameter()
                .add("Charset", "UTF-8")
                .add("connection", "keep-alive")

        ).postRequest(MBIConstant.TARGETURL.getHttpUploadDomain(),
                new Parameter()
                        .add("appkey", PropertiesUtil.getString(context, "common.properties", "app_key"))
                        .add("type", logType)
                        .add("log", sendLog),
                new ResponseListener() {
                    @Override
                    public void onResponse(Object result, Exception error) {
                        if (error == null) {
                            log.d("printgamevent request success");
                        } else {
                            log.d("sendHttpLog request failure;error:" + error.getMessage());
                        }
                    }
                });
    }

    /**
     * 外部发送gameevent
     *
     * @param context
     * @param eventID
     * @param content
     */
    public static void sendHttpGameEvent(Context context, String eventID, String content) {
        // Posts content under the "gameevent" type through sendHttpLog; unlike the print methods,
        // no context check is made here.
        sendHttpLog(context, GAMEVENT_TYPE, content);


    }

    public static void printOnlineLog(Context context) {
        if (!check(context))
            return;
        String content = LogUtils.getOnlineContent(context, mAccount);
        //print sdk on line storage log
        sendHttpLog(context, "online", content);
    }

    public static void printLoginLog(Context context) {
        if (!check(context))
            return;
        String content = LogUtils.getLoginContent(context, mAccount);
        //print sdk on line storage log
        sendHttpLog(context, "login", content);
    }

    public static void printGabrielLog(Context context) {
        if (!check(context))
            return;
        String content = LogUtils.getGabrielContent(context, mAccount);
        //print sdk on line storage log
        sendHttpLog(context, "gabriel", content);
    }

    public static void printRegisterLog(Context context) {
        if (!check(context))
            return;

        // Two separate posts of the same type go out in order, first the header line and then the
        // content line; the button logs below follow the same pattern.
        String line = LogUtils.getRegisterFirstLine();
        String content = LogUtils.getRegisterContent(context, mAccount);
        sendHttpLog(context, "register", line);
        sendHttpLog(context, "register", content);
    }

    public static void printRegisterButLog(Context context) {
        if (!check(context))
            return;
        String line = LogUtils.getRegisterButFirstLine();
        String content = LogUtils.getRegisterButContent(context);
        sendHttpLog(context, "registerbut", line);
        sendHttpLog(context, "registerbut", content);
    }

    public static void printLoginButLog(Context context) {
        if (!check(context))
            return;
        String line = LogUtils.getLoginButFirstLine();
        String content = LogUtils.getLoginButContent(context);
        sendHttpLog(context, "loginbut", line);
        sendHttpLog(context, "loginbut", content);
    }

    public static void printRechargeButLog(Context context) {
        if (!check(context))
            return;
        String line = LogUtils.getRechargeButFirstLine();
        String content = LogUtils.getRechargeButContent(context, mAccount);
        sendHttpLog(context, "rechargebut", line);
        sendHttpLog(context, "rechargebut", content);
    }

    //recharge
    @Deprecated
    public static void printRechargeLog(Context context) {
        // Deprecated stubs like this one send nothing and only write a debug message.
        log.d("printRechargeLog is Deprecated");

    }

    //upgrade
    @Deprecated
    public static void printUpgradeLog(Context context) {
        log.d("printUpgradeLog is Deprecated");
    }

    //duration
    @Deprecated
    public static void printDurationLog(Context context) {
        log.d("printDurationLog is Deprecated");
    }

    //itembuy
    @Deprecated
    public static void printItemBuyLog(Context context) {
        log.d("printItemBuyLog is Deprecated");
    }

    //itemuse
    @Deprecated
    public static void printItemUseLog(Context context) {
        log.d("printItemUseLog is Deprecated");
    }

    //gameevent
    public static void printGameEventLog(Context context, String eventID, String remark) {
        final String mremark;
        // A null remark becomes an empty string before the context check, so the queued task never
        // receives a null remark.
        if (remark == null) {
            mremark = "";
        } else
            mremark = remark;
        if (!check(context))
            return;

        // The event is sent and written to gameevent.log on the scheduler thread.
        poolsch.execute(new MBILogManagerGameEventTask(context, eventID, mremark));
    }

    /**
     * Reads the operator value from preferences through MBIServiceManager's context; on any
     * exception the trace is printed and an empty string is returned.
     */
    public static String getOpreatorValueformSp() {
        String res = "";
        try {
            res = SPUtils.getOpSP(MBIServiceManager.getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

}

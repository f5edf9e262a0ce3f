/*
 * Sends two QR-code actions to one user-center endpoint through PDDoStringPost. The qrconfirm
 * action carries the uuid and custom parameter; qrlogin adds the stored token. Both methods first
 * check connectivity and the device id, and report local failures through the listener's onFailed
 * instead of a return value. The same listener is then handed to PDDoStringPost for the string
 * reply.
 */
package com.obvanix.pd.httpResquest;

import android.content.Context;

import com.obvanix.pd.PDManager;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.PDUtils.SPUtils;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.utils.network.NetWorkUtils;
import com.obvanix.utils.network.PDHttpBase;

import java.util.HashMap;
import java.util.Map;

public class PDQrcodeRequest extends PDHttpBase{

    /**
     * Every early exit calls listenter.onFailed(NET_ERROR, "", null). Here NET_ERROR is used for local
     * failures as well, so callers cannot tell a local check from a server reply by the code
     * alone. listenter must be non-null.
     */
    public static void PDQrcodeConfirm(final Context context, String uuid, String customerinfo, OnRequestListener<String> listenter) {

        // 联网检查
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            listenter.onFailed(NET_ERROR,"",null);
            return;
        }

        // The device id fills the device field; an empty id fails locally with the same NET_ERROR
        // code as a lost connection.
        String strDeviceId = SystemUtils.getDeviceId(context);
        if(strDeviceId.isEmpty()){
            PDLog.e("获取设备信息错误，设备不能获取");
            PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            listenter.onFailed(NET_ERROR,"",null);
            return;
        }

        // post
        Map<String, String> postbody = new HashMap<String, String>();
        // The map is built inside try so that a failure while reading PDManager's channel id or
        // app key reaches the listener as onFailed rather than escaping as an exception.
        try {
            postbody.put("action", "qrconfirm");
            postbody.put("customParam", customerinfo);
            postbody.put("uuid", uuid);
            postbody.put("device", strDeviceId);
            postbody.put("channel", PDManager.getInstance().getPdInfo().getChannelId());
            postbody.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            listenter.onFailed(NET_ERROR,"",null);
            return;
        }
        // Confirm and login share this URL; the action value in the body is what distinguishes
        // them.
        PDDoStringPost(context, PDHttpContants.getUserCenterDomain(PDHttpContants.PD_QRCODE_URL), postbody, listenter);
    }

    /**
     * Differs from PDQrcodeConfirm only in the action value and the extra token field; checks and
     * failure reporting are the same, so listenter must also be non-null here.
     */
    public static void PDQrcodeLogin(final Context context, String uuid, String customerinfo, OnRequestListener<String> listenter) {

        // 联网检查
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            listenter.onFailed(NET_ERROR,"",null);
            return;
        }

        String strDeviceId = SystemUtils.getDeviceId(context);
        if(strDeviceId.isEmpty()){
            PDLog.e("获取设备信息错误，设备不能获取");
            PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            listenter.onFailed(NET_ERROR,"",null);
            return;
        }

        // post
        Map<String, String> postbody = new HashMap<String, String>();
        try {
            postbody.put("action", "qrlogin");
            postbody.put("customParam", customerinfo);
            postbody.put("uuid", uuid);
            // The token is read from the user info that SPUtils stores, so this request carries
            // the current user's token, which the confirm request does not send.
            postbody.put("token", SPUtils.getUserInfoSP("token"));
            postbody.put("device", strDeviceId);
            postbody.put("channel", PDManager.getInstance().getPdInfo().getChannelId());
            postbody.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            listenter.onFailed(NET_ERROR,"",null);
            return;
        }
        // Posts to the same endpoint as PDQrcodeConfirm, and the string reply goes to the same
        // listener.
        PDDoStringPost(context, PDHttpContants.getUserCenterDomain(PDHttpContants.PD_QRCODE_URL), postbody, listenter);
    }
}

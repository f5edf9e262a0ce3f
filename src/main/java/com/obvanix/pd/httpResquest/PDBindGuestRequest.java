/*
 * Sends account bind and unbind POSTs that tie a login to this device id. Both methods run the
 * same steps in order: network check, device id check, body assembly from the Bundle plus the app
 * key and device id, then PDDoPost to an account-domain URL, which calls onStart and parses the
 * reply. They differ in the URL constant, and bind also sends openname and openID.
 */
package com.obvanix.pd.httpResquest;

import android.content.Context;
import android.os.Bundle;

import com.obvanix.pd.PDManager;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.NetWorkUtils;
import com.obvanix.utils.network.PDHttpBase;

import java.util.HashMap;
import java.util.Map;

/**
 * Account bind and unbind requests. Every early exit reports onFailed with code NET_ERROR and an empty
 * message, so callers always receive a callback.
 */
public class PDBindGuestRequest extends PDHttpBase {
    //账号绑定
    public static void PDBindGuest(final Context context, Bundle mBundle, final OnRequestListener<HttpMoudleBase> listenter) {

        //检测网络
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            listenter.onFailed(NET_ERROR, "", null);
            return;
        }

        //获取本地设备
        String strDeviceId = SystemUtils.getDeviceId(context);
        // An empty device id ends the request before any body is built; otherwise the same id is
        // sent below as the device field.
        if (strDeviceId.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            listenter.onFailed(NET_ERROR, "", null);
            return;
        }

        Map<String, String> postBody = new HashMap<>();

        try {
            // Bundle.getString returns null for a missing key and HashMap accepts null values, so
            // an absent token, userid, openname or openID is put as null rather than failing. A
            // null Bundle throws here and is caught below.
            postBody.put("token", mBundle.getString("token"));
            postBody.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
            postBody.put("userid", mBundle.getString("userid"));
            postBody.put("device", strDeviceId);
            postBody.put("openname", mBundle.getString("openname"));
            postBody.put("openID", mBundle.getString("openID"));


        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            listenter.onFailed(NET_ERROR, "", null);
            return;
        }

        // The early exits above call onFailed without a prior onStart; only this call goes on to
        // onStart.
        PDDoPost(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_BIND_GUEST_URL), postBody, listenter);
    }

    //解绑设备上的登录信息
    public static void PDUnBindGuest(final Context context, Bundle mBundle, final OnRequestListener<HttpMoudleBase> listenter) {

        //检测网络
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            listenter.onFailed(NET_ERROR, "", null);
            return;
        }

        //获取本地设备
        String strDeviceId = SystemUtils.getDeviceId(context);
        // Same empty device id check as in PDBindGuest.
        if (strDeviceId.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            listenter.onFailed(NET_ERROR, "", null);
            return;
        }

        Map<String, String> postBody = new HashMap<>();

        try {
            // Unbind sends only token, appkey, userid and device; any openname or openID in the
            // Bundle is ignored.
            postBody.put("token", mBundle.getString("token"));
            postBody.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
            postBody.put("userid", mBundle.getString("userid"));
            postBody.put("device", strDeviceId);


        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            listenter.onFailed(NET_ERROR, "", null);
            return;
        }

        // Posts to the unbind URL on the same account domain used for binding.
        PDDoPost(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_UNBIND_GUEST_URL), postBody, listenter);
    }
}

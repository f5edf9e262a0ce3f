/*
 * Sends a Google purchase receipt to the verification endpoint. Before sending, it checks that the
 * receipt is present, that the network is connected and that a device ID is available, and it
 * shows a toast for the last two failures. The receipt becomes the single "receipt" field of a
 * JSON body, which is posted through the inherited PDDoPostBilling along with the listener.
 */
package com.obvanix.sdk.payplugin.google.IabHelper;

import android.content.Context;

import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDAppInfoUtils;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.SystemUtils.SystemUtils;
import com.obvanix.utils.config.PDHttpContants;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.NetWorkUtils;
import com.obvanix.utils.network.PDHttpBase;

import org.json.JSONObject;

public class PDPayRequest extends PDHttpBase {
    public static void PDVerifyGoogleOrder(Context context,
                                           String params,
                                           final OnRequestListener<HttpMoudleBase> listenter){
        // Every early exit reports NET_ERROR to the listener, whatever the real cause.
        if (params == null) {
            PDLog.e("payItem is null ,check");
            listenter.onFailed(NET_ERROR, "parmas is null",null);
            return;
        }
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));

            listenter.onFailed(NET_ERROR,
                    "网络未连接，请检查网络连接",null);
            return;
        }

        //获取设备id
        String deviceId = SystemUtils.getDeviceId(context);
        // An empty device ID stops the request just as a missing connection does.
        if (deviceId.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));

            listenter.onFailed(NET_ERROR,
                    "获取设备信息错误，设备不能获取",null);
            return;
        }

        JSONObject postBody = new JSONObject();
        try {
            postBody.put("receipt", params);

        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            // This path shows a toast and returns without calling the listener.
            return;
        }
        // The URL is built from the app key and the Google verification platform constant. The
        // current time in milliseconds is appended as timeseed, so two calls differ in their query
        // string.
        String url = PDHttpContants.getVerifyDomian(
        PDAppInfoUtils.getInstance().getPDAppKey(),
        PDHttpContants.PD_VERIFY_ORDER_PLATFORM_NEW_GOOLE)
        + "?timeseed="+System.currentTimeMillis();
        PDLog.d("验证订单URL："+url);
        PDDoPostBilling(context, url, postBody, listenter);
    }
}

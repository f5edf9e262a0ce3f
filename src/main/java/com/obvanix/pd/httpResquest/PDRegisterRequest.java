package com.obvanix.pd.httpResquest;

import android.content.Context;

import com.obvanix.pd.PDManager;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDEncryptionUtils;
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
 * Registers a guest account for this device, or an account by email and password; gives an
 * account a new password.
 */
public class PDRegisterRequest extends PDHttpBase {

    public static void RegistByDevice(Context context, OnRequestListener<HttpMoudleBase> listenter) {
        // Without real-name data the body holds only device and appkey.
        RegistByDevice(context, null, null, null, listenter);
    }

    /**
     * With real-name data; idno, idtype and name are left out of the body when null.
     */
    public static void RegistByDevice(Context context, String idno, String idtype, String name, OnRequestListener<HttpMoudleBase> listenter) {
        Map<String, String> postBody = getDeviceBody(context, listenter);
        if (postBody == null) {
            return;
        }
        // Only idno decides; idtype and name go in exactly as given, even if null.
        if (idno != null) {
            postBody.put("idno", idno);
            postBody.put("idtype", idtype);
            postBody.put("name", name);
        }
        PDDoPost(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_REGISTER_GUEST_URL), postBody, listenter);
    }

    public static void PDRegistByEmailAndSendEmail(Context context, String email, String password, OnRequestListener<HttpMoudleBase> listenter) {
        Map<String, String> postBody = getDeviceBody(context, listenter);
        if (postBody == null) {
            return;
        }
        postBody.put("email", email);
        // The password is sent as its MD5 digest, never as typed.
        postBody.put("password", PDEncryptionUtils.getMd5Digest(password));
        PDDoPost(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_REGISTER_EMAIL_URL), postBody, listenter);
    }

    /** Asks the server to give the account a new password and mail it to the account. */
    public static void PDRetrievePassword(Context context, String account, OnRequestListener<HttpMoudleBase> listenter) {
        Map<String, String> postBody = getDeviceBody(context, listenter);
        if (postBody == null) {
            return;
        }
        // The account goes as given. The retrieve screen sends it lower-cased and trimmed.
        postBody.put("account", account);
        PDDoPost(context, PDHttpContants.getAccountDomain(PDHttpContants.PD_RETRIEVE_PASSWORD_URL), postBody, listenter);
    }

    /**
     * The device and appkey fields, or null after telling the listener why they cannot be had.
     */
    private static Map<String, String> getDeviceBody(Context context, OnRequestListener<HttpMoudleBase> listenter) {
        // Checked before reading the device id, so offline gives the connection message first.
        if (!NetWorkUtils.isNetworkConnected(context)) {
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            // The listener fails before the caller's call returns, and onStart is never called.
            listenter.onFailed(NET_ERROR, "", null);
            return null;
        }
        String deviceId = SystemUtils.getDeviceId(context);
        // An empty device id counts as no device.
        if (deviceId.isEmpty()) {
            PDLog.e("获取设备信息错误，设备不能获取");
            PDPopMsg.showMsg(context, context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            // This uses the same NET_ERROR as the offline case, so the code alone cannot tell the
            // two apart.
            listenter.onFailed(NET_ERROR, "", null);
            return null;
        }
        // Each request gets a new map, so callers may add fields freely.
        Map<String, String> postBody = new HashMap<>();
        postBody.put("device", deviceId);
        postBody.put("appkey", PDManager.getInstance().getPdInfo().getAppKey());
        return postBody;
    }
}

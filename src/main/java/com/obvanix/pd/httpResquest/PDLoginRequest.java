/*
 * Sends login requests to the account domain and fetches user profiles from QQ, WeChat and Weibo.
 * Every method first checks the network; the account requests then read a device id and build a
 * form map that always starts with that device id and the app key from PDManager. The map goes to
 * an inherited PDDoPost, PDDoNormalPost or PDDoJSONGet call along with the caller's listener.
 * Early failures log a message and show a toast built from a resource-name lookup, then report
 * NET_ERROR through the listener or, for some methods, post a Handler message instead.
 */
package com.obvanix.pd.httpResquest;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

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

import org.json.JSONObject;

/**
 * Holds only static entry points; the network calls, NET_ERROR and OnRequestListener come from
 * PDHttpBase.
 */
public class PDLoginRequest extends PDHttpBase{

    public PDLoginRequest() {
    }

    /**
     * Password login. Results are reported through the listener, except when the network is down
     * and a handler is given: then only the handler is told.
     */
    public static void PDLogin(Handler handler,Context context, String userName, String password, OnRequestListener<HttpMoudleBase> listenter){
        if (!NetWorkUtils.isNetworkConnected(context)){

            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            // When a handler is passed, the no-network case sends an empty message with what = 3
            // and skips the listener. The device-id failure below calls the listener regardless of
            // the handler.
            if(handler != null){
                Message msg = new Message();
                msg.what = 3;
                handler.sendMessage(msg);
            }else{
                listenter.onFailed(NET_ERROR,"",null);
            }
            return;
        }
        String deviceId = SystemUtils.getDeviceId(context);
        // An empty device id aborts the request before any body is built, because every account
        // request sends it as "device".
        if (deviceId.isEmpty()){

            PDLog.e("获取设备信息错误，设备不能获取");
            PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            listenter.onFailed(NET_ERROR,"",null);
            return;
        }
        Map<String, String> postBody = new HashMap<>();
        // Any exception thrown while reading the app key or building the field values is reported
        // as NET_ERROR with an empty message and null data, so the listener sees the same shape as
        // a network failure.
        try {
            postBody.put("device",deviceId);
            postBody.put("appkey",PDManager.getInstance().getPdInfo().getAppKey());
            postBody.put("account",userName);
            // The body carries the value returned by getMd5Digest, not the raw password argument.
            postBody.put("password",PDEncryptionUtils.getMd5Digest(password));
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            listenter.onFailed(NET_ERROR,"",null);
            return;
        }
        // The URL comes from getAccountDomain applied to the login path constant. The same
        // constant is used by the identity-carrying overload below.
        PDDoPost(context,PDHttpContants.getAccountDomain(PDHttpContants.PD_LOGIN_URL), postBody, listenter);
    }

    /**
     * Token-based login. It sends the stored token and user id instead of credentials and uses the
     * auto-login path.
     */
    public static void PDAutoLogin(Handler handler,Context context, String token, String uid, OnRequestListener<HttpMoudleBase> listenter){
        if (!NetWorkUtils.isNetworkConnected(context)){
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            if(handler != null){
                Message msg = new Message();
                // This method sends what = 2, where the password login sends what = 3. A handler
                // can use this to tell which request had no network.
                msg.what = 2;
                handler.sendMessage(msg);
            }else{
                listenter.onFailed(NET_ERROR,"",null);
            }
            return;
        }
        String deviceId = SystemUtils.getDeviceId(context);
        if (deviceId.isEmpty()){
            PDLog.e("获取设备信息错误，设备不能获取");
            PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            listenter.onFailed(NET_ERROR,"",null);
            return;
        }
        Map<String, String> postBody = new HashMap<>();
        try {
            postBody.put("device",deviceId);
            postBody.put("appkey",PDManager.getInstance().getPdInfo().getAppKey());
            postBody.put("token",token);
            postBody.put("userid",uid);
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            listenter.onFailed(NET_ERROR,"",null);
            return;
        }
        // Posts to the auto-login path on the account domain, as the longer overload of this
        // method also does.
        PDDoPost(context,PDHttpContants.getAccountDomain(PDHttpContants.PD_AUTO_LOGIN_URL), postBody, listenter);
    }





    /**
     * Same flow as the two-credential login, with extra identity fields added to the body.
     */
    public static void PDLogin(Handler handler,Context context, String userName, String password, String idno,String idtype, String idname,OnRequestListener<HttpMoudleBase> listenter){
        if (!NetWorkUtils.isNetworkConnected(context)){

            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            if(handler != null){
                Message msg = new Message();
                msg.what = 3;
                handler.sendMessage(msg);
            }else{
                listenter.onFailed(NET_ERROR,"",null);
            }
            return;
        }
        String deviceId = SystemUtils.getDeviceId(context);
        if (deviceId.isEmpty()){

            PDLog.e("获取设备信息错误，设备不能获取");
            PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            listenter.onFailed(NET_ERROR,"",null);
            return;
        }
        Map<String, String> postBody = new HashMap<>();
        try {
            postBody.put("device",deviceId);
            postBody.put("appkey",PDManager.getInstance().getPdInfo().getAppKey());
            postBody.put("account",userName);
            // The identity fields are put in as given. A HashMap accepts null values, so null
            // arguments do not trigger the catch block.
            postBody.put("idno",idno);
            postBody.put("idtype",idtype);
            // The key is "name", although the parameter is called idname. The server sees only
            // "name".
            postBody.put("name",idname);
            postBody.put("password",PDEncryptionUtils.getMd5Digest(password));
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            listenter.onFailed(NET_ERROR,"",null);
            return;
        }
        PDDoPost(context,PDHttpContants.getAccountDomain(PDHttpContants.PD_LOGIN_URL), postBody, listenter);
    }

    /**
     * Auto login with identity fields plus tag and way. The no-network handler message uses what =
     * 2, matching the shorter overload.
     */
    public static void PDAutoLogin(Handler handler,Context context, String token, String uid, String idno,String idtype, String name,String tag, String way, OnRequestListener<HttpMoudleBase> listenter){
        if (!NetWorkUtils.isNetworkConnected(context)){
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            if(handler != null){
                Message msg = new Message();
                msg.what = 2;
                handler.sendMessage(msg);
            }else{
                listenter.onFailed(NET_ERROR,"",null);
            }
            return;
        }
        String deviceId = SystemUtils.getDeviceId(context);
        if (deviceId.isEmpty()){
            PDLog.e("获取设备信息错误，设备不能获取");
            PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            listenter.onFailed(NET_ERROR,"",null);
            return;
        }
        Map<String, String> postBody = new HashMap<>();
        try {
            postBody.put("device",deviceId);
            postBody.put("appkey",PDManager.getInstance().getPdInfo().getAppKey());
            postBody.put("token",token);
            postBody.put("userid",uid);
            postBody.put("idno",idno);
            postBody.put("idtype",idtype);
            postBody.put("name",name);
            postBody.put("tag",tag);
            postBody.put("way",way);
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            listenter.onFailed(NET_ERROR,"",null);
            return;
        }
        PDDoPost(context,PDHttpContants.getAccountDomain(PDHttpContants.PD_AUTO_LOGIN_URL), postBody, listenter);
    }

    /**
     * Has no Handler parameter, so every early failure, including no network, goes to the
     * listener.
     */
    public static void PDRecodeLogin(Context context, String id, String code, OnRequestListener<HttpMoudleBase> listenter){
        if (!NetWorkUtils.isNetworkConnected(context)){

            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            listenter.onFailed(NET_ERROR,"",null);
            return;
        }
        String deviceId = SystemUtils.getDeviceId(context);
        if (deviceId.isEmpty()){
            PDLog.e("获取设备信息错误，设备不能获取");
            PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            listenter.onFailed(NET_ERROR,"",null);
            return;
        }
        Map<String, String> postBody = new HashMap<>();
        try {
            postBody.put("device",deviceId);
            postBody.put("appkey",PDManager.getInstance().getPdInfo().getAppKey());
            // "id" and "code" replace the account and password fields used by the other logins.
            postBody.put("id",id);
            postBody.put("code",code);
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            listenter.onFailed(NET_ERROR,"",null);
            return;
        }
        // Uses its own path constant on the account domain rather than the login or auto-login
        // path.
        PDDoPost(context,PDHttpContants.getAccountDomain(PDHttpContants.PD_GUEST_RECODE_URL), postBody, listenter);
    }



    /**
     * Third-party account login keyed by an open-platform name and open id.
     */
    public static void PDOpenLogin(Context context, String siteType, String openID, OnRequestListener<HttpMoudleBase> listenter){
        if (!NetWorkUtils.isNetworkConnected(context)){
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            // Unlike the other logins, the network and device failures pass the logged text as the
            // message and a new non-null Object as data. The assembly failure further down still
            // passes "" and null.
            listenter.onFailed(NET_ERROR,"网络未连接，请检查网络连接",new Object());
            return;
        }
        String deviceId = SystemUtils.getDeviceId(context);
        if (deviceId.isEmpty()){
            PDLog.e("获取设备信息错误，设备不能获取");
            PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            listenter.onFailed(NET_ERROR,"获取设备信息错误，设备不能获取",new Object());
            return;
        }
        Map<String, String> postBody = new HashMap<>();
        try {
            postBody.put("device",deviceId);
            postBody.put("appkey",PDManager.getInstance().getPdInfo().getAppKey());
            // The siteType argument is sent under the key "openname". The server sees only that
            // key.
            postBody.put("openname",siteType);
            postBody.put("openID",openID);
        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            listenter.onFailed(NET_ERROR,"",null);
            return;
        }
        // Both PDOpenLogin overloads post to the same open-login path; only the body fields
        // differ.
        PDDoPost(context,PDHttpContants.getAccountDomain(PDHttpContants.PD_OPEN_LOGIN_URL), postBody, listenter);
    }


    /**
     * Open login with identity fields added; failure reporting matches the shorter overload.
     */
    public static void PDOpenLogin(Context context, String openName, String openID, String idno,String idtype, String name,OnRequestListener<HttpMoudleBase> listenter){
        if (!NetWorkUtils.isNetworkConnected(context)){
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            listenter.onFailed(NET_ERROR,"网络未连接，请检查网络连接",new Object());
            return;
        }
        String deviceId = SystemUtils.getDeviceId(context);
        if (deviceId.isEmpty()){
            PDLog.e("获取设备信息错误，设备不能获取");
            PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_device_check")));
            listenter.onFailed(NET_ERROR,"获取设备信息错误，设备不能获取",new Object());
            return;
        }
        Map<String, String> postBody = new HashMap<>();
        try {
            postBody.put("device",deviceId);
            postBody.put("appkey",PDManager.getInstance().getPdInfo().getAppKey());
            postBody.put("openname",openName);
            postBody.put("idno",idno);
            postBody.put("idtype",idtype);
            postBody.put("name",name);
            postBody.put("openID",openID);

        } catch (Exception e) {
            PDLog.e("组装postbody失败 Exception＝");
            PDLog.e(e);
            PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
            listenter.onFailed(NET_ERROR,"",null);
            return;
        }
        PDDoPost(context,PDHttpContants.getAccountDomain(PDHttpContants.PD_OPEN_LOGIN_URL), postBody, listenter);
    }



    /**
     * Returns true only when the request was handed to PDDoNormalPost. Every false path returns
     * without calling the listener, so callers must check the return value to learn of early
     * failures.
     */
    public static boolean RequestQqNick(Context context, String openID, String tokenKey, OnRequestListener<JSONObject> listenter){
        // Null ids are rejected before the network check, so no toast is shown in this case.
        if(openID == null ||tokenKey == null){
            PDLog.e("openid opentoken is null ,check");
            return false;
        }
        // Starts as true and is cleared only by the no-network branch. The assembly failure
        // returns false directly.
        boolean ret = true;
        if (!NetWorkUtils.isNetworkConnected(context)){
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            ret = false;
        }else{
            Map<String, String> postBody = new HashMap<>();
            try {
                postBody.put("access_token",tokenKey);
                // The consumer key is taken from the QQ key in the PDManager info, not from the
                // app key used by the login requests.
                postBody.put("oauth_consumer_key",PDManager.getInstance().getPdInfo().getQqKey());
                postBody.put("openid",openID);
            } catch (Exception e) {
                PDLog.e("组装postbody失败 Exception＝");
                PDLog.e(e);
                PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
                return false;
            }
            // Uses PDDoNormalPost with a fixed external URL instead of PDDoPost with an
            // account-domain URL, and the listener is typed to receive a JSONObject.
            PDDoNormalPost(context, "https://graph.qq.com/user/get_user_info", postBody, listenter);
        }
        return ret;
    }

    /**
     * Same contract as RequestQqNick: true means the request was sent, and false paths never reach
     * the listener.
     */
    public static boolean RequestWeixinNick(Context context, String openID, String tokenKey, OnRequestListener<JSONObject> listenter){
        if(openID == null ||tokenKey == null){
            PDLog.e("openid opentoken is null ,check");
            return false;
        }
        boolean ret = true;
        if (!NetWorkUtils.isNetworkConnected(context)){
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            ret = false;
        }else{
            Map<String, String> postBody = new HashMap<>();
            try {
                postBody.put("access_token",tokenKey);
                // Asks for the profile in the fixed language code zh_CN; this is the only field
                // not taken from the arguments.
                postBody.put("lang","zh_CN");
                postBody.put("openid",openID);
            } catch (Exception e) {
                PDLog.e("组装postbody失败 Exception＝");
                PDLog.e(e);
                PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_toast_other")));
                return false;
            }
            PDDoNormalPost(context, "https://api.weixin.qq.com/sns/userinfo", postBody, listenter);
        }
        return ret;
    }

    /**
     * Returns false for null arguments or no network, and true once the GET has been issued. There
     * is no try block, because the query holds only the two arguments.
     */
    public static boolean RequestWeiboNick(Context context, String uid, String tokenKey, OnRequestListener<JSONObject> listenter){
        if(uid == null ||tokenKey == null){
            PDLog.e("uid opentoken is null ,check");
            return false;
        }
        if (!NetWorkUtils.isNetworkConnected(context)){
            PDLog.e("网络未连接，请检查网络连接");
            PDPopMsg.showMsg(context,context.getString(ResourcesUtil.getString("pd_sdk_error_connect_check")));
            return false;
        }
        // The query map is typed Map<String, Object> because PDDoJSONGet takes object values,
        // unlike the String maps posted above.
        Map<String, Object> query = new HashMap<>();
        query.put("access_token",tokenKey);
        query.put("uid",uid);
        // This is the only request in the class sent as a GET; the listener receives the JSON
        // result.
        PDDoJSONGet(context, "https://api.weibo.com/2/users/show.json", query, listenter);
        return true;
    }

}

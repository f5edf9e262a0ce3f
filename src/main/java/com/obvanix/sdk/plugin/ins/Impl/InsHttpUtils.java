/*
 * Fetches the Instagram user name for an access token and reports it through a
 * PDHttpBase.OnRequestListener. The listener gets onStart first, then onSuccess with the name or
 * onFailed with NET_ERROR and a message. A failure can come from building or sending the request,
 * from a Volley error, or from a response without a non-empty username. The base URL comes from
 * the ins_self_url setting when present, otherwise from the built-in constant.
 */
package com.obvanix.sdk.plugin.ins.Impl;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obvanix.sdk.channel.platform.tools.PropertiesUtil;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.network.AsyncHttpUtils;
import com.obvanix.utils.network.PDHttpBase;

import org.json.JSONObject;

public class InsHttpUtils {
    /**
     * Default endpoint, used when the setting is absent.
     */
    public static final String Ins_self_url = "https://api.instagram.com/v1/users/self/";

    // 获取Ins的用户名词
    public static void getInsUserName(Context context, String access_token, final PDHttpBase.OnRequestListener<String>  listener)
    {
        try {
            listener.onStart();
            // The setting ins_self_url, where given, points the request at another server.
            String selfUrl = PropertiesUtil.getCommPro(context, "ins_self_url");
            // Only null falls back to the default; an empty setting is used as it is.
            if (selfUrl == null) {
                selfUrl = Ins_self_url;
            }
            StringBuilder stringBuilder = new StringBuilder(selfUrl);
            stringBuilder.append("?").append("access_token=").append(access_token);
            // Only the base URL is logged, so the token does not appear in the log.
            PDLog.d("URL:"+selfUrl);
            AsyncHttpUtils.get(context, stringBuilder.toString(), new Response.Listener<String>() {
                @Override
                public void onResponse(String res) {
                    try {
                        PDLog.d("Response"+res);
                        JSONObject jsonObject = new JSONObject(res);
                        // Expects a JSON object whose data object holds username. A missing key or
                        // a body that is not JSON throws into the catch below.
                        String username = jsonObject.getJSONObject("data").getString("username");
                        // A present but empty name is reported as a failure rather than a success.
                        if (!TextUtils.isEmpty(username)){
                            listener.onSuccess(PDHttpBase.NET_SUCCESS,username);
                        }else{
                            listener.onFailed(PDHttpBase.NET_ERROR,"username\u89e3\u6790\u5f02\u5e38",null);
                        }
                    }
                    catch (Exception ex){
                        PDLog.e("\u8bf7\u6c42ins\u8fd4\u56de\u5931\u8d25");
                        listener.onFailed(PDHttpBase.NET_ERROR,"\u89e3\u6790\u5931\u8d25",null);
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    PDLog.e(volleyError);
                    // Network and HTTP errors are passed on with the Volley error text as the
                    // message.
                    listener.onFailed(PDHttpBase.NET_ERROR,volleyError.toString(),null);
                }

            });

        }catch (Exception e){
            // This catch covers only failures thrown before the request is handed to
            // AsyncHttpUtils, such as a failing settings lookup.
            PDLog.e(e);
            listener.onFailed(PDHttpBase.NET_ERROR,"\u8bf7\u6c42\u5931\u8d25\u8bf7\u7a0d\u540e\u518d\u8bd5",null);
        }

    }
}

/*
 * Routes WeChat SDK callbacks that arrive at an entry Activity to the app's login and share
 * callbacks. One shared instance holds the IWXAPI passed to initManager and the callbacks passed
 * to the setters, so these should be set before the entry Activity starts. onCreate and
 * onNewIntent hand the Activity's intent to the API, which calls onReq or onResp on this object.
 * onResp turns auth results into ThirdLoginCallback calls and share results into OnShareCallback
 * calls, then finishes the Activity saved by the latest onCreate.
 */
package com.obvanix.sdk.plugin.wechat.Impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.obvanix.sdk.plugin.wechat.Impl.interfaces.PDWXInterface;
import com.obvanix.utils.CallBack.OnShareCallback;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.ThirdLoginCallback;
import com.obvanix.utils.config.PDThirdUserInfo;

public class PDWXEntryManager implements IWXAPIEventHandler, PDWXInterface {


    /**
     * Created eagerly at class load, so the API and callbacks set on it stay in place across entry
     * Activity instances.
     */
    private static final PDWXEntryManager ourInstance = new PDWXEntryManager();

    public static PDWXEntryManager getInstance() {
        return ourInstance;
    }

    private PDWXEntryManager() {
    }

    private String strToken;
    private String strOpenToken;
    private String mWxId;
    private String strUserid;
    private String strOpenId;
    private IWXAPI api;
    /**
     * Only onCreate sets this, and onReq and onResp finish it, so both depend on onCreate having
     * run first.
     */
    private Activity mActivity;
    private ThirdLoginCallback mLoginCallback;
    private OnShareCallback mOnShareCallback;


    /**
     * Without this call onCreate finishes the Activity at once and onNewIntent ignores its intent.
     */
    public void initManager(IWXAPI api) {
        this.api = api;
    }


    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        mActivity = activity;
        try {
            if (null == api) {
                PDLog.e("微信api 没有创建");
                activity.finish();
            } else {
                // The API inspects the intent and calls back onReq or onResp on this object.
                api.handleIntent(activity.getIntent(), this);
            }
        } catch (Exception e) {
            PDLog.e("微信WXEntryActivity oncreate 参数错误");
            activity.finish();
        }
    }


    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        // Replacing the stored intent means a later getIntent returns this one, not the intent the
        // Activity was first started with.
        activity.setIntent(intent);
        if (api != null) {
            api.handleIntent(intent, this);
        }
    }

    // ================= IWXAPIEventHandler 微信API回调========

    @Override
    public void onReq(BaseReq baseReq) {
        // No request type is handled, so every incoming request just closes the entry Activity.
        switch (baseReq.getType()) {
            default:
                mActivity.finish();
                break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH
                && resp instanceof SendAuth.Resp) {
            SendAuth.Resp aures = (SendAuth.Resp) resp;
            // Without a login callback the Activity is closed at once.
            if (null == mLoginCallback) {
                PDLog.e("mLoginCallback null,请检查流程");
                mActivity.finish();
                return;
            }
            // Success passes ERR_OK on; a user cancel reports code 2; any other code, such as
            // ERR_AUTH_DENIED, takes the default branch and reports code 1 with an empty user
            // info.
            switch (aures.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // 授权code同时作为token和openId返回
                    String code = aures.code;
                    PDThirdUserInfo extra = new PDThirdUserInfo();
                    extra.setToken(code);
                    extra.setOpenId(code);
                    mLoginCallback.onSuccess(BaseResp.ErrCode.ERR_OK, extra);

                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Bundle bundle = new Bundle();
                    bundle.putString("token", "errorToken");
                    mLoginCallback.onFailed(2, new PDThirdUserInfo());
                    break;
                default:
                    mLoginCallback.onFailed(1, new PDThirdUserInfo());
                    break;
            }
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX
                && resp instanceof SendMessageToWX.Resp) {
            // Without a share callback the Activity is closed at once.
            if (null == mOnShareCallback) {
                PDLog.e("分享异常，请检查流程");
                mActivity.finish();
                return;
            }

            // Success is reported as ERR_OK with a message; a denial reports code 1; a cancel goes
            // to onCancel with code 2, not onFailed.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    mOnShareCallback.onSuccess(BaseResp.ErrCode.ERR_OK, "分享成功");
                    break;
                // ERR_COMM and unknown codes report a failed share.
                case BaseResp.ErrCode.ERR_COMM:
                    mOnShareCallback.onFailed(1, "分享失败");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    mOnShareCallback.onFailed(1, "分享拒绝");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL://分享取消
                    mOnShareCallback.onCancel(2, "分享取消");
                    break;
                default:
                    mOnShareCallback.onFailed(1, "分享失败");
                    break;
            }
        }
        // Runs after both branches and also for any other response type, so every path through
        // onResp closes the Activity.
        mActivity.finish();
    }

    /**
     * The callback stays on the shared instance until it is replaced, so later logins reuse it.
     */
    public void setLoginCallback(ThirdLoginCallback callback) {
        this.mLoginCallback = callback;
    }


    public void setOnShareCallback(OnShareCallback callback) {
        this.mOnShareCallback = callback;
    }
}

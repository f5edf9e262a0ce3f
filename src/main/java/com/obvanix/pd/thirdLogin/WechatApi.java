/*
 * Drives login, fast login and guest-account binding through WeChat sign-in for the SDK, in the
 * same layout as VTCApi. Each public entry point shows a loading HUD and starts WeChat sign-in
 * through ThirdManager.weChatOnLogin. On success, Login and FastLogin send the returned token to
 * the server through doWechatLoginCheck under platform name "weixin", and Bind sends it through
 * doWechatBindCheck. Outcomes reach the host through PDReflectResult, and successful replies are
 * stored as the current account through PDDBManager with account type wx_acc_type. The eagerly
 * created singleton holds no state of its own.
 */
package com.obvanix.pd.thirdLogin;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.DB.PdAccBean;
import com.obvanix.pd.httpResquest.PDBindGuestRequest;
import com.obvanix.pd.httpResquest.PDLoginRequest;
import com.obvanix.utils.CallBack.OnLoginCheckCallback;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ProgressUtils.PDProgressHelper;
import com.obvanix.utils.ThirdLoginCallback;
import com.obvanix.utils.config.PDThirdUserInfo;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import org.json.JSONObject;

public class WechatApi implements ThirdApiInterface {
    /**
     * Built when the class loads; the private constructor keeps this the only instance.
     */
    private static final WechatApi ourInstance = new WechatApi();

    public static WechatApi getInstance() {
        return ourInstance;
    }

    private WechatApi() {

    }

    @Override
    public void Login(final DialogFragment dialogFragment, Bundle bundle) {
        // Captured by the callbacks below, which run after the asynchronous WeChat and network
        // steps return.
        final Activity mActivity = dialogFragment.getActivity();
        final PDThirdUserInfo pdThirdUserInfo = new PDThirdUserInfo();

        // The HUD spans both the WeChat sign-in and the server check; it is hidden in
        // doWechatLoginCheck on a server reply, or here on WeChat failure or cancel.
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_wechat_tips")));
        ThirdManager.getInstance().weChatOnLogin(dialogFragment, bundle, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int requestId, PDThirdUserInfo object) {
                // Only a fully successful server check finishes the activity; the empty onFailed
                // leaves it open after doWechatLoginCheck has already reported FAIL.
                doWechatLoginCheck(mActivity, object, new OnLoginCheckCallback() {
                    @Override
                    public void onSuccess() {
                        mActivity.finish();
                    }

                    @Override
                    public void onFailed() {
                    }
                });
            }

            @Override
            public void onFailed(int requestId, PDThirdUserInfo errMsg) {
                // Failure and cancel both report RESULT_CODE_FAIL with an empty Bundle, and unlike
                // FastLogin the activity stays open.
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
            }

            @Override
            public void onCancel(int requestId, PDThirdUserInfo errMsg) {
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
            }
        });
    }

    private void doWechatLoginCheck(final Activity mActivity, final PDThirdUserInfo userInfo, final OnLoginCheckCallback onLoginCheckCallback) {
        // Only the WeChat token is sent, not the openId,token,name string VTCApi builds; the
        // server reply supplies the userid.
        PDLoginRequest.PDOpenLogin(mActivity, "weixin", userInfo.getToken(), new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(final int statusCode, final HttpMoudleBase result) {
                String strToken, strUserid, mAccountStr;
                // Hidden before parsing so every exit from this handler, including the parse
                // failure, leaves no HUD showing.
                PDProgressHelper.getInstance().hideHud();
                JSONObject postBody = null;
                try {
                    // The reply data must be JSON with string fields token and userid; otherwise
                    // the catch reports FAIL and returns before anything is stored.
                    postBody = new JSONObject(result.getData().toString());
                    strToken = postBody.getString("token");
                    strUserid = postBody.getString("userid");
                    Bundle bundle = new Bundle();
                    bundle.putString("token", strToken);
                    bundle.putString("userid", strUserid);
                    // Unlike VTC, the account name is built from the server userid, so userid
                    // "123" gives "Wechat_123" for both account_id and nickname.
                    mAccountStr = "Wechat_" + strUserid;
                    bundle.putString("account_id", mAccountStr);
                    bundle.putString("nickname", mAccountStr);
                    // The host is told of success before the account is saved locally.
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                    onLoginCheckCallback.onFailed();
                    return;
                }
                // Saving is best effort: any exception is swallowed, so the caller's onSuccess
                // still runs after the success already sent.
                try {
                    if (PDDBManager.getInstance() != null) {
                        PDDBManager.getInstance().login(mAccountStr, strToken, strUserid, "ACCOUNT", "wx_acc_type");
                    }
                } catch (Exception e1) {
                }
                onLoginCheckCallback.onSuccess();
            }

            @Override
            public void onFailed(int statusCode, String msg, Object error) {
                PDProgressHelper.getInstance().hideHud();
                // A network failure reports FAIL to the host before the caller's onFailed runs.
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                onLoginCheckCallback.onFailed();
            }
        });
    }

    @Override
    public void Bind(final DialogFragment dialogFragment, Bundle bundle) {
        final Activity mActivity = dialogFragment.getActivity();
        // Reads the currently logged-in guest before WeChat sign-in starts; its token and userid
        // go into the bind request.
        final PdAccBean pdAccBean = PDDBManager.getInstance().getLoginAcc();

        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_wechat_tips")));
        ThirdManager.getInstance().weChatOnLogin(dialogFragment, bundle, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int requestId, PDThirdUserInfo object) {
                // Binding has no caller callback; doWechatBindCheck reports to the host and
                // finishes the activity itself.
                doWechatBindCheck(mActivity, object, pdAccBean);
            }

            @Override
            public void onFailed(int requestId, PDThirdUserInfo errMsg) {
                // Any WeChat failure or cancel ends the bind flow: FAIL to the host, HUD hidden,
                // activity closed.
                PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
                mActivity.finish();
            }

            @Override
            public void onCancel(int requestId, PDThirdUserInfo errMsg) {
                PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
                mActivity.finish();
            }
        });
    }

    private void doWechatBindCheck(final Activity mActivity, final PDThirdUserInfo userInfo, final PdAccBean mPDLoginBean) {
        // A failure while building or sending the request lands in the outer catch, which hides
        // the HUD, reports FAIL and closes the activity.
        try {
            Bundle mBindGuestInfoBundle;

            mBindGuestInfoBundle = new Bundle();
            // The WeChat token is sent as the openID value, and openname names the platform as
            // "weixin".
            String openID = userInfo.getToken();
            // The guest's own token and userid identify the account the WeChat identity is bound
            // to.
            mBindGuestInfoBundle.putString("token", mPDLoginBean.getmToken());
            mBindGuestInfoBundle.putString("userid", mPDLoginBean.getmUserID());
            mBindGuestInfoBundle.putString("openname", "weixin");
            mBindGuestInfoBundle.putString("openID", openID);

            PDBindGuestRequest.PDBindGuest(mActivity, mBindGuestInfoBundle, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(int statusCode, HttpMoudleBase result) {
                    PDProgressHelper.getInstance().hideHud();
                    try {
                        // The stored guest record is removed, then the same bean's token and
                        // userid are reported to the host and saved under the WeChat account name.
                        PDDBManager.getInstance().deleteAcc(mPDLoginBean);
                        String strToken = mPDLoginBean.getmToken();
                        String strUserid = mPDLoginBean.getmUserID();
                        Bundle bundle = new Bundle();
                        bundle.putString("token", strToken);
                        bundle.putString("userid", strUserid);
                        PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_SUCCESS, bundle);
                        try {
                            if (PDDBManager.getInstance() != null) {
                                // The same "Wechat_" prefix that doWechatLoginCheck saves.
                                PDDBManager.getInstance().login("Wechat_" + strUserid, strToken, strUserid, "ACCOUNT", "wx_acc_type");
                            }
                        } catch (Exception e1) {
                        }
                        // Reached even if the local save above throws, since that exception is
                        // swallowed.
                        mActivity.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailed(int statusCode, String msg, Object error) {
                    // A network failure reports FAIL to the host and closes the activity, matching
                    // the WeChat failure paths in Bind.
                    PDProgressHelper.getInstance().hideHud();
                    PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
                    mActivity.finish();
                }

            });
        } catch (Exception e) {
            PDProgressHelper.getInstance().hideHud();
            e.printStackTrace();
            PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
            mActivity.finish();
        }
    }

    /**
     * Unlike Login, every outcome of this fast path closes the activity, and a WeChat failure or
     * cancel also shows the login-failed message.
     */
    @Override
    public void FastLogin(final DialogFragment dialogFragment, Bundle bundle) {
        final Activity mActivity = dialogFragment.getActivity();

        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_wechat_tips")));

        ThirdManager.getInstance().weChatOnLogin(dialogFragment, bundle, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int requestId, PDThirdUserInfo object) {
                doWechatLoginCheck(mActivity, object, new OnLoginCheckCallback() {
                    @Override
                    public void onSuccess() {
                        mActivity.finish();
                    }

                    @Override
                    public void onFailed() {
                        // A failed server check also closes the activity; doWechatLoginCheck has
                        // already sent FAIL to the host.
                        mActivity.finish();
                    }
                });
            }

            @Override
            public void onFailed(int requestId, PDThirdUserInfo errMsg) {
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
                PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_login_fail")));
                mActivity.finish();
            }

            @Override
            public void onCancel(int requestId, PDThirdUserInfo errMsg) {
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
                PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_login_fail")));
                mActivity.finish();
            }
        });
    }
}

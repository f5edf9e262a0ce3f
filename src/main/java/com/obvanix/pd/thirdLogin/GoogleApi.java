/*
 * Runs the Google sign-in flows for an SDK dialog: normal login, binding a guest account to
 * Google, and fast login. Each flow shows a loading HUD, has ThirdManager run the Google login,
 * and then sends the returned token to the backend, either as an open login (checkGoogleLogin) or
 * as a guest bind (checkGoogleBind). Outcomes go to the host through PDReflectResult. Successful
 * backend calls record the account in PDDBManager as "G_" plus the open name with type
 * "gp_acc_type". Failure code 3 from the Google login additionally shows the
 * pd_sdk_tips_google_nosupport message.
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

public class GoogleApi implements ThirdApiInterface {

    // 单例
    private static final GoogleApi ourInstance = new GoogleApi();

    public static GoogleApi getInstance() {
        return ourInstance;
    }

    private GoogleApi() {
    }

    /**
     * Normal login: the activity is finished only when the backend check succeeds. Any failure
     * leaves it open after the host is notified.
     */
    @Override
    public void Login(final DialogFragment dialogFragment, Bundle loginInfo) {
        final Activity mActivity = dialogFragment.getActivity();
        // 菊花
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_google_tips")));

        // 调用三方openApi
        ThirdManager.getInstance().googleOnLogin(dialogFragment, loginInfo, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int code, final PDThirdUserInfo result) {

                checkGoogleLogin(mActivity, result, new OnLoginCheckCallback() {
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
            public void onFailed(int code, PDThirdUserInfo result) {
                // Only failure code 3 gets the extra tip; every failure code is still reported to
                // the host as RESULT_CODE_FAIL.
                if (code == 3) {
                    PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_tips_google_nosupport")));
                }
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
            }

            @Override
            public void onCancel(int code, PDThirdUserInfo result) {
                // A cancel is reported like a failure, with no toast and without closing the
                // activity.
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
            }
        });
    }

    /**
     * The logged-in guest account is read before the Google login because the bind request and the
     * success callback both need its token and user id.
     */
    @Override
    public void Bind(final DialogFragment dialogFragment, Bundle loginInfo) {
        final Activity mActivity = dialogFragment.getActivity();
        // 当前登录的账号 供绑定回调使用
        final PdAccBean pdAccBean = PDDBManager.getInstance().getLoginAcc();
        // 菊花
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_google_tips")));

        ThirdManager.getInstance().googleOnLogin(dialogFragment, loginInfo, new ThirdLoginCallback() {

            @Override
            public void onSuccess(int code, PDThirdUserInfo result) {
                // The Google result supplies the token sent as "openID" and the open name used for
                // the local "G_" account.
                checkGoogleBind(mActivity, result, pdAccBean);
            }

            // A failed or cancelled Google login during binding ends the bind flow and closes the
            // activity.
            @Override
            public void onFailed(int code, PDThirdUserInfo result) {
                PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
                mActivity.finish();
            }

            @Override
            public void onCancel(int code, PDThirdUserInfo result) {
                PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
                mActivity.finish();
            }
        });
    }

    /**
     * Fast login: every Google failure or cancel shows the login-failed toast and closes the
     * activity, as does a failed backend check.
     */
    @Override
    public void FastLogin(final DialogFragment dialogFragment, Bundle loginInfo) {
        final Activity mActivity = dialogFragment.getActivity();
        // 菊花
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_google_tips")));

        // 调用三方openApi
        ThirdManager.getInstance().googleOnLogin(dialogFragment, loginInfo, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int code, final PDThirdUserInfo result) {
                checkGoogleLogin(mActivity, result, new OnLoginCheckCallback() {
                    @Override
                    public void onSuccess() {
                        mActivity.finish();
                    }

                    @Override
                    public void onFailed() {
                        mActivity.finish();
                    }
                });
            }

            @Override
            public void onFailed(int code, PDThirdUserInfo result) {
                // For code 3, two messages are shown in turn: the not-supported tip, then the
                // generic login-failed message further down.
                if (code == 3) {
                    PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_tips_google_nosupport")));
                }
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
                PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_login_fail")));
                mActivity.finish();
            }

            @Override
            public void onCancel(int code, PDThirdUserInfo result) {
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
                PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_login_fail")));
                mActivity.finish();
            }
        });
    }

    /**
     * There is no surrounding try here, so an exception while building the request, such as from a
     * null account, propagates out of the ThirdLoginCallback onSuccess that called this method.
     */
    private void checkGoogleBind(final Activity mActivity, final PDThirdUserInfo googleUserInfo, final PdAccBean mPDLoginBean) {
        final Bundle mBindGuestInfoBundle = new Bundle();
        mBindGuestInfoBundle.putString("token", mPDLoginBean.getmToken());
        mBindGuestInfoBundle.putString("userid", mPDLoginBean.getmUserID());
        mBindGuestInfoBundle.putString("openname", "google");
        mBindGuestInfoBundle.putString("openID", googleUserInfo.getToken());

        PDBindGuestRequest.PDBindGuest(mActivity, mBindGuestInfoBundle, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {

            }

            // The response body is not examined; any onSuccess counts as a completed bind. The
            // guest record is deleted before the same credentials are saved again as a Google
            // login.
            @Override
            public void onSuccess(int statusCode, HttpMoudleBase result) {
                PDProgressHelper.getInstance().hideHud();

                try {
                    PDDBManager.getInstance().deleteAcc(mPDLoginBean);

                    final Bundle googleBindCallBack = new Bundle();

                    String strToken = mPDLoginBean.getmToken();
                    String strUserid = mPDLoginBean.getmUserID();

                    googleBindCallBack.putString("token", strToken);
                    googleBindCallBack.putString("userid", strUserid);
                    // The host receives the existing guest token and user id, read from the saved
                    // account rather than from the response.
                    PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_SUCCESS, googleBindCallBack);

                    // Errors while saving the login locally are swallowed so that finish still
                    // runs.
                    try {
                        if (PDDBManager.getInstance() != null) {
                            PDDBManager.getInstance().login("G_" + googleUserInfo.getOpenName(), strToken, strUserid, "ACCOUNT", "gp_acc_type");
                        }
                    } catch (Exception ex) {

                    }
                    mActivity.finish();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The HUD is hidden and the host is told of the failure before the screen is closed.
            @Override
            public void onFailed(int statusCode, String content, Object res) {
                PDProgressHelper.getInstance().hideHud();
                PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
                mActivity.finish();
            }
        });
    }


    /*Google登录校验*/
    private void checkGoogleLogin(final Activity mActivity, final PDThirdUserInfo googleUserInfo, final OnLoginCheckCallback onLoginCheckCallback) {
        // 连接走开放服务器的登录 ------------------------------------------------------
        PDProgressHelper.getInstance().showHud(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_msg_logining")));

        // Just above, the HUD is shown again with the logging-in text before the Google token is
        // exchanged for this SDK's token and user id via the "google" open login.
        PDLoginRequest.PDOpenLogin(mActivity, "google", googleUserInfo.getToken(), new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, HttpMoudleBase result) {
                PDProgressHelper.getInstance().hideHud();
                // The response data must be a JSON object with string keys "token" and "userid".
                // Example: data {"token":"t9","userid":"42"} with open name "ann" gives account_id
                // and nickname "G_ann".
                String strToken, strUserid;
                try {
                    JSONObject postBody = new JSONObject(result.getData().toString());

                    strToken = postBody.getString("token");
                    strUserid = postBody.getString("userid");

                    Bundle googleCallBack = new Bundle();
                    googleCallBack.putString("token", strToken);
                    googleCallBack.putString("userid", strUserid);
                    String mAccountStr = "G_" + googleUserInfo.getOpenName();
                    googleCallBack.putString("account_id", mAccountStr);
                    googleCallBack.putString("nickname", mAccountStr);

                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, googleCallBack);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                    onLoginCheckCallback.onFailed();
                    return;
                }

                // Saving locally happens only after the host has been told of success; an
                // exception here does not change that outcome.
                try {
                    if (PDDBManager.getInstance() != null) {
                        PDDBManager.getInstance().login("G_" + googleUserInfo.getOpenName(), strToken, strUserid, "ACCOUNT", "gp_acc_type");
                    }
                } catch (Exception ex) {

                }
                // Reached only after a successful parse, so the caller finishes the activity only
                // when the host received RESULT_CODE_SUCCESS.
                onLoginCheckCallback.onSuccess();
            }

            // The HUD is hidden before the host and the caller are notified of the rejected token.
            @Override
            public void onFailed(int statusCode, String content, Object res) {
                PDProgressHelper.getInstance().hideHud();
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                onLoginCheckCallback.onFailed();
            }
        });
    }
}

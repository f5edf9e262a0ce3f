/*
 * Runs the Facebook sign-in flows for an SDK dialog: normal login, binding a guest account to
 * Facebook, and fast login. Each public method shows a loading HUD, asks ThirdManager to run the
 * Facebook login, and on success hands the returned token to the backend, either as an open login
 * (doFaceBookLoginCheck) or as a guest bind (doFaceBookBindCheck). Results go to the host through
 * PDReflectResult. A successful backend call also records the account in PDDBManager under "fb_"
 * plus the open name. Login and FastLogin share the same backend check and differ only in when
 * they close the activity and whether they show an error toast.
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

public class FacebookApi implements ThirdApiInterface {

    // 单例
    private static final FacebookApi ourInstance = new FacebookApi();

    public static FacebookApi getInstance() {
        return ourInstance;
    }

    /**
     * Private so that getInstance always returns the one shared instance.
     */
    private FacebookApi() {

    }

    /**
     * Normal login. The activity is finished only when the backend check calls back onSuccess.
     * When Facebook login fails or is cancelled, or the backend rejects the token, the dialog's
     * activity stays open.
     */
    @Override
    public void Login(final DialogFragment dialogFragment, Bundle loginInfo) {
        // The activity is read once so that every callback below hides the HUD, shows messages on
        // and finishes the same screen.
        final Activity mActivity = dialogFragment.getActivity();

        // 菊花
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_facebook_tips")));

        // 调用三方 openApi
        ThirdManager.getInstance().facebookOnLogin(dialogFragment, loginInfo, new ThirdLoginCallback() {
            // Only the token from the Facebook result goes to the backend; the open name is used
            // later to build the "fb_" account name.
            @Override
            public void onSuccess(int code, PDThirdUserInfo result) {
                // 三方拿到结果以后 用 token 去请求开放平台
                doFaceBookLoginCheck(mActivity, result, new OnLoginCheckCallback() {
                    @Override
                    public void onSuccess() {
                        mActivity.finish();
                    }

                    // Nothing to do here: doFaceBookLoginCheck has already reported the failure to
                    // the host and hidden the HUD.
                    @Override
                    public void onFailed() {

                    }
                });

            }

            // The host receives RESULT_CODE_FAIL with an empty Bundle. The activity is not
            // finished.
            @Override
            public void onFailed(int code, PDThirdUserInfo result) {
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
            }

            // A cancel is reported to the host exactly like a failure.
            @Override
            public void onCancel(int code, PDThirdUserInfo result) {
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
            }
        });

    }

    /**
     * Binds the currently logged-in (guest) account to Facebook. The account is read before the
     * Facebook login starts because its token and user id are sent with the bind request and
     * returned to the host.
     */
    @Override
    public void Bind(final DialogFragment dialogFragment, Bundle fbBindInfo) {
        final Activity mActivity = dialogFragment.getActivity();
        // 当前登录的账号 供绑定回调使用
        final PdAccBean pdAccBean = PDDBManager.getInstance().getLoginAcc();

        // 菊花
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_facebook_tips")));

        // The Facebook login here is used only to obtain a token for the bind request; no open
        // login is performed.
        ThirdManager.getInstance().facebookOnLogin(dialogFragment, fbBindInfo, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int code, PDThirdUserInfo result) {
                doFaceBookBindCheck(mActivity, result, pdAccBean);
            }

            // Unlike Login, a failed or cancelled bind closes the activity after reporting
            // RESULT_CODE_FAIL.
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
     * Same backend check as Login, but this variant also finishes the activity when the backend
     * check fails. A Facebook failure or cancel additionally shows the login-failed toast.
     */
    @Override
    public void FastLogin(final DialogFragment dialogFragment, Bundle fbFastLoginInfo) {
        final Activity mActivity = dialogFragment.getActivity();

        // 菊花
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_facebook_tips")));

        // 调用三方 openApi 开始请求三方平台
        ThirdManager.getInstance().facebookOnLogin(dialogFragment, fbFastLoginInfo, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int code, PDThirdUserInfo result) {
                // 三方拿到结果以后 用 token 去请求开放平台
                doFaceBookLoginCheck(mActivity, result, new OnLoginCheckCallback() {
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

            // The host is notified before the toast and finish, so it receives the failure even
            // though the screen is closing.
            @Override
            public void onFailed(int code, PDThirdUserInfo result) {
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


    // facebook绑定结果处理
    // 除了登录了三方平台 还需要判断是否可以绑定
    private void doFaceBookBindCheck(final Activity mActivity, final PDThirdUserInfo facebookUserInfo, final PdAccBean mPDLoginBean) {

        // If no account is logged in, mPDLoginBean is null and getmToken throws a
        // NullPointerException. The catch at the end then reports a bind failure and closes the
        // activity.
        try {
            final Bundle mBindGuestInfoBundle = new Bundle();
            mBindGuestInfoBundle.putString("token", mPDLoginBean.getmToken());
            mBindGuestInfoBundle.putString("userid", mPDLoginBean.getmUserID());
            mBindGuestInfoBundle.putString("openname", "facebook");
            // The Facebook token is sent under the key "openID"; "openname" tells the server which
            // platform it came from.
            mBindGuestInfoBundle.putString("openID", facebookUserInfo.getToken());

            PDBindGuestRequest.PDBindGuest(mActivity, mBindGuestInfoBundle, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                @Override
                public void onStart() {

                }

                // statusCode is not inspected; reaching onSuccess is treated as a completed bind.
                // The guest record is deleted first, then the same token and user id are written
                // back as a Facebook-typed login, which replaces the guest entry.
                @Override
                public void onSuccess(int statusCode, HttpMoudleBase result) {
                    PDProgressHelper.getInstance().hideHud();

                    try {
                        PDDBManager.getInstance().deleteAcc(mPDLoginBean);

                        String strToken = mPDLoginBean.getmToken();
                        String strUserid = mPDLoginBean.getmUserID();

                        Bundle facebookBindCallBack = new Bundle();
                        facebookBindCallBack.putString("token", strToken);
                        facebookBindCallBack.putString("userid", strUserid);
                        // The host gets the guest's own token and user id. The bind does not issue
                        // new credentials, so these come from the saved account rather than from
                        // the response.
                        PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_SUCCESS, facebookBindCallBack);
                        // A failure to store the login locally is ignored, so the activity still
                        // finishes after the host has been told of success.
                        try {
                            if (PDDBManager.getInstance() != null) {
                                PDDBManager.getInstance().login("fb_" + facebookUserInfo.getOpenName(), strToken, strUserid, "ACCOUNT", "fb_acc_type");
                            }
                        } catch (Exception ex) {

                        }
                        mActivity.finish();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                // A server-side rejection reports RESULT_CODE_FAIL with an empty Bundle and closes
                // the screen.
                @Override
                public void onFailed(int statusCode, String content, Object res) {
                    PDProgressHelper.getInstance().hideHud();
                    PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
                    mActivity.finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
            mActivity.finish();
        }
    }

    /*Facebook判断用户的登陆状态*/
    private void doFaceBookLoginCheck(final Activity mActivity, final PDThirdUserInfo facebookThirdUserInfo, final OnLoginCheckCallback onLoginCheckCallback) {
        // 连接走开放服务器的登录 ------------------------------------------------------

        try {
            // Exchanges the Facebook token for this SDK's own token and user id through the
            // open-login endpoint, using platform name "facebook".
            PDLoginRequest.PDOpenLogin(mActivity, "facebook", facebookThirdUserInfo.getToken(), new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(int statusCode, HttpMoudleBase result) {
                    // The HUD is hidden before parsing so that it disappears whatever the parse
                    // result.
                    PDProgressHelper.getInstance().hideHud();
                    // 无论解析是否成功 最后都通知调用方
                    try {
                        // The inner catch's return still passes through the outer finally. A
                        // malformed response is therefore reported to the host as
                        // RESULT_CODE_FAIL, yet the caller's onSuccess still runs and finishes the
                        // activity.
                        String strToken, strUserid;
                        try {
                            // The response data must be JSON with string keys "token" and
                            // "userid"; a missing key makes getString throw. Example: data
                            // {"token":"t1","userid":"u1"} with open name "abc" yields token t1,
                            // userid u1, and account_id and nickname both "fb_abc".
                            JSONObject postBody = new JSONObject(result.getData().toString());
                            strToken = postBody.getString("token");
                            strUserid = postBody.getString("userid");

                            Bundle loginCallback = new Bundle();
                            loginCallback.putString("token", strToken);
                            loginCallback.putString("userid", strUserid);
                            String mAccountStr = "fb_" + facebookThirdUserInfo.getOpenName();
                            loginCallback.putString("account_id", mAccountStr);
                            loginCallback.putString("nickname", mAccountStr);

                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, loginCallback);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                            return;
                        }

                        // Local storage is best effort: the host has already received success, so
                        // an exception here is swallowed.
                        try {
                            if (PDDBManager.getInstance() != null) {
                                PDDBManager.getInstance().login("fb_" + facebookThirdUserInfo.getOpenName(), strToken, strUserid, "ACCOUNT", "fb_acc_type");
                            }
                        } catch (Exception ex) {

                        }
                    } finally {
                        onLoginCheckCallback.onSuccess();
                    }
                }

                // The host is told first, then the caller decides whether to close the activity
                // (only FastLogin does).
                @Override
                public void onFailed(int statusCode, String content, Object res) {
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                    PDProgressHelper.getInstance().hideHud();
                    onLoginCheckCallback.onFailed();
                }
            });

        } catch (Exception e) {
            // onLoginCheckCallback is not called on this path, so neither Login nor FastLogin
            // finishes the activity.
            e.printStackTrace();
            // If the request cannot be sent, the host is told of the failure.
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
            PDProgressHelper.getInstance().hideHud();
        }

    }
}

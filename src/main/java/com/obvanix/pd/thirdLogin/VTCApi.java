/*
 * Drives login, fast login and guest-account binding through the VTC third-party sign-in for the
 * SDK. Each public entry point shows a loading HUD and starts VTC sign-in through
 * ThirdManager.vtcOnLogin. On success, Login and FastLogin hand the returned user info to
 * doVtcLoginCheck, and Bind hands it to doVTCBindCheck; both send the open id, token and name to
 * the server. Results reach the host through PDReflectResult, and a successful server reply is
 * also stored as the current account through PDDBManager. The class is an eagerly created
 * singleton with no fields besides its instance.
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

public class VTCApi implements ThirdApiInterface {
    /**
     * Built when the class loads; the private constructor keeps this the only instance.
     */
    private static final VTCApi ourInstance = new VTCApi();

    public static VTCApi getInstance() {
        return ourInstance;
    }

    private VTCApi() {

    }

    @Override
    public void Login(final DialogFragment dialogFragment, Bundle bundle) {
        // Taken once up front and captured by the callbacks below, which use it after the
        // asynchronous VTC and network steps return.
        final Activity mActivity = dialogFragment.getActivity();
        final PDThirdUserInfo userInfo = new PDThirdUserInfo();
        // The HUD stays up across both the VTC sign-in and the server check; it is hidden in
        // doVtcLoginCheck on a server reply, or here on VTC failure or cancel.
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_vtc_tips")));
        ThirdManager.getInstance().vtcOnLogin(dialogFragment, bundle, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int requestId, PDThirdUserInfo object) {
                // Only a fully successful server check finishes the activity; the empty onFailed
                // leaves it open after doVtcLoginCheck has already reported FAIL to the host.
                doVtcLoginCheck(mActivity, object, new OnLoginCheckCallback() {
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
                // Failure and cancel are both reported to the host as RESULT_CODE_FAIL with an
                // empty Bundle, and unlike FastLogin the activity is not finished here.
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

    private void doVtcLoginCheck(final Activity mActivity, final PDThirdUserInfo userInfo, final OnLoginCheckCallback onLoginCheckCallback) {
        // openId,token,openName
        String msg = userInfo.getOpenId() + "," + userInfo.getToken() + "," + userInfo.getOpenName();
        // Sends the joined string under platform name "vtc"; for openId "a1", token "t9" and
        // openName "bob" the server receives "a1,t9,bob".
        PDLoginRequest.PDOpenLogin(mActivity, "vtc", msg, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, HttpMoudleBase result) {
                // Hidden first, so every exit from this handler, including the parse failure
                // below, leaves no HUD showing.
                PDProgressHelper.getInstance().hideHud();
                String strToken, strUserid, mAccountStr;
                try {
                    // The reply data must be JSON with string fields token and userid; a missing
                    // field or bad JSON throws into the catch, which reports FAIL and returns
                    // before anything is stored.
                    JSONObject postBody = new JSONObject(result.getData().toString());
                    strToken = postBody.getString("token");
                    strUserid = postBody.getString("userid");
                    Bundle bundle = new Bundle();
                    bundle.putString("token", strToken);
                    bundle.putString("userid", strUserid);
                    // The local account name comes from the VTC display name, not the server
                    // userid, so openName "bob" gives "VTC_bob" for both account_id and nickname.
                    mAccountStr = "VTC_" + userInfo.getOpenName();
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
                // Saving the account is best effort: any exception here is swallowed, so the
                // caller's onSuccess still runs and the success already sent stands.
                try {
                    if (PDDBManager.getInstance() != null) {
                        PDDBManager.getInstance().login(mAccountStr, strToken, strUserid, "ACCOUNT", "vtc_acc_type");
                    }
                } catch (Exception e1) {
                }
                onLoginCheckCallback.onSuccess();
            }

            @Override
            public void onFailed(int statusCode, String msg, Object error) {
                PDProgressHelper.getInstance().hideHud();
                // A network failure reports FAIL to the host before the caller's onFailed runs, so
                // callers need not report it again.
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                onLoginCheckCallback.onFailed();
            }
        });
    }

    @Override
    public void Bind(final DialogFragment dialogFragment, Bundle bundle) {
        final Activity mActivity = dialogFragment.getActivity();
        // Reads the currently logged-in account before VTC sign-in starts; this guest's token and
        // userid are what the bind request carries.
        final PdAccBean pdAccBean = PDDBManager.getInstance().getLoginAcc();
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_vtc_tips")));
        ThirdManager.getInstance().vtcOnLogin(dialogFragment, bundle, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int requestId, PDThirdUserInfo object) {
                // Binding has no caller callback; doVTCBindCheck reports to the host and finishes
                // the activity itself.
                doVTCBindCheck(mActivity, object, pdAccBean);
            }

            @Override
            public void onFailed(int requestId, PDThirdUserInfo errMsg) {
                // Any VTC failure or cancel ends the bind flow: FAIL to the host, HUD hidden,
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

    private void doVTCBindCheck(final Activity mActivity, final PDThirdUserInfo userInfo, PdAccBean mPDLoginBean) {
        // A failure while building or sending the request lands in the outer catch, which hides
        // the HUD, reports FAIL and closes the activity.
        try {
            Bundle mBindGuestInfoBundle;
            mBindGuestInfoBundle = new Bundle();
            // Same openId,token,openName joining as the login check, but here it is sent under the
            // key openID.
            String msg = userInfo.getOpenId() + "," + userInfo.getToken() + "," + userInfo.getOpenName();
            // The guest's own token and userid identify the account the VTC identity is bound to;
            // openname carries the platform name.
            mBindGuestInfoBundle.putString("token", mPDLoginBean.getmToken());
            mBindGuestInfoBundle.putString("userid", mPDLoginBean.getmUserID());
            mBindGuestInfoBundle.putString("openname", "vtc");
            mBindGuestInfoBundle.putString("openID", msg);
            PDBindGuestRequest.PDBindGuest(mActivity, mBindGuestInfoBundle, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(int statusCode, HttpMoudleBase result) {
                    PDProgressHelper.getInstance().hideHud();
                    try {
                        // The stored guest record is removed, then the same bean's token and
                        // userid are reported to the host and saved under the VTC account name.
                        PDDBManager.getInstance().deleteAcc(mPDLoginBean);
                        String strToken = mPDLoginBean.getmToken();
                        String strUserid = mPDLoginBean.getmUserID();
                        Bundle bundle = new Bundle();
                        bundle.putString("token", strToken);
                        bundle.putString("userid", strUserid);
                        PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_SUCCESS, bundle);
                        try {
                            if (PDDBManager.getInstance() != null) {
                                // Saved as "VTC_" plus the open name, the same account name
                                // doVtcLoginCheck stores; an exception here is swallowed so the
                                // activity still finishes.
                                PDDBManager.getInstance().login("VTC_" + userInfo.getOpenName(), strToken, strUserid, "ACCOUNT", "vtc_acc_type");
                            }
                        } catch (Exception e1) {
                        }
                        mActivity.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailed(int statusCode, String msg, Object error) {
                    PDProgressHelper.getInstance().hideHud();
                    // A network failure reports FAIL to the host and closes the activity, matching
                    // the VTC failure paths in Bind.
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
     * Unlike Login, every outcome of this fast path closes the activity, and a VTC failure or
     * cancel also shows the login-failed message.
     */
    @Override
    public void FastLogin(final DialogFragment dialogFragment, Bundle bundle) {
        final Activity mActivity = dialogFragment.getActivity();
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_vtc_tips")));
        ThirdManager.getInstance().vtcOnLogin(dialogFragment, bundle, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int requestId, PDThirdUserInfo object) {
                doVtcLoginCheck(mActivity, object, new OnLoginCheckCallback() {
                    @Override
                    public void onSuccess() {
                        mActivity.finish();
                    }

                    @Override
                    public void onFailed() {
                        // A failed server check also closes the activity; doVtcLoginCheck has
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

/*
 * Runs Twitter-based sign-in for the SDK through one shared instance, with three entry points.
 * Login and FastLogin run the third-party sign-in through ThirdManager and then trade its token
 * and open id with the server for SDK credentials. Bind attaches the third-party identity to the
 * account currently stored as logged in. Each flow shows a progress overlay first and reports its
 * result to the host through PDReflectResult: callBackLogin for the login flows and
 * callBackBindGuest for binding. After a successful server call, the credentials are saved locally
 * under a "T_"-prefixed account name.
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

/**
 * Twitter Api
 */

public class TwiiterApi implements ThirdApiInterface {

    /**
     * Created eagerly and held for the life of the class; the private constructor makes
     * getInstance the only way to get it.
     */
    private static final TwiiterApi ourInstance = new TwiiterApi();

    /**
     * get Instance
     *
     * @return Instance
     */
    public static TwiiterApi getInstance() {
        return ourInstance;
    }

    private TwiiterApi() {
    }

    /**
     * twitter third login
     *
     * @param dialogFragment dialog
     * @param bundle
     */
    @Override
    public void Login(DialogFragment dialogFragment, Bundle bundle) {
        // The fragment must be attached, because the activity supplies the overlay text, is passed
        // to the server request and is finished when the flow completes.
        final Activity mActivity = dialogFragment.getActivity();
        new PDThirdUserInfo();
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_twitter_tips")));
        // The sign-in answers asynchronously, and only a successful sign-in goes on to the server
        // check.
        ThirdManager.getInstance().twitterOnLogin(dialogFragment, bundle, new ThirdLoginCallback() {

            @Override
            public void onSuccess(int code, PDThirdUserInfo bean) {
                doTwitterLoginCheck(mActivity, bean, new OnLoginCheckCallback() {
                    @Override
                    public void onSuccess() {
                        // In this flow only a completed server login closes the activity; a failed
                        // server check leaves it open.
                        mActivity.finish();
                    }

                    @Override
                    public void onFailed() {

                    }
                });
            }

            @Override
            public void onFailed(int code, PDThirdUserInfo bean) {
                // Failure and cancel are reported the same way: a failed login with an empty
                // bundle, and the activity stays open.
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
            }

            @Override
            public void onCancel(int code, PDThirdUserInfo bean) {
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
            }

        });
    }


    /**
     * Sends the token and open id, joined by a comma, as the open id for account type "twitter_a";
     * token "abc" and open id "42" give "abc,42". On success it reports and stores the SDK
     * credentials and then calls onSuccess; a bad response or a failed request reports failure and
     * calls onFailed.
     */
    private void doTwitterLoginCheck(final Activity mActivity, final PDThirdUserInfo bean, final OnLoginCheckCallback onLoginCheckCallback) {
        String openID = bean.getToken() + "," + bean.getOpenId();
        PDLoginRequest.PDOpenLogin(mActivity, "twitter_a", openID, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, HttpMoudleBase result) {
                PDProgressHelper.getInstance().hideHud();
                String strToken = null;
                String strUserid = null;
                String mAccountStr = null;
                try {
                    // The response data must parse as a JSON object holding "token" and "userid"
                    // strings; getString throws if either is missing, and the catch below then
                    // reports failure.
                    JSONObject postBody = new JSONObject(result.getData().toString());
                    strToken = postBody.getString("token");
                    strUserid = postBody.getString("userid");
                    Bundle b = new Bundle();
                    b.putString("token", strToken);
                    b.putString("userid", strUserid);
                    // One prefixed name serves as account id, nickname and the local account name;
                    // open name "alice" gives "T_alice".
                    mAccountStr = "T_" + bean.getOpenName();
                    b.putString("account_id", mAccountStr);
                    b.putString("nickname", mAccountStr);
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, b);
                } catch (Exception e) {
                    e.printStackTrace();
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                    onLoginCheckCallback.onFailed();
                    // Returning here skips the local save and onSuccess, so the host gets exactly
                    // one result.
                    return;
                }

                try {
                    // The local save happens after the host has already been told of success, and
                    // any exception from it is swallowed so onSuccess still runs.
                    if (PDDBManager.getInstance() != null) {
                        PDDBManager.getInstance().login(mAccountStr, strToken, strUserid, "ACCOUNT", "tw_acc_type");
                    }
                } catch (Exception exception) {
                } finally {
                }
                onLoginCheckCallback.onSuccess();
            }

            @Override
            public void onFailed(int statusCode, String errorMsg, Object errorObject) {
                PDProgressHelper.getInstance().hideHud();
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                onLoginCheckCallback.onFailed();
            }
        });
    }

    /**
     * twitter third bind
     *
     * @param dialogFragment dialog
     * @param bundle
     */
    @Override
    public void Bind(DialogFragment dialogFragment, Bundle bundle) {
        final Activity mActivity = dialogFragment.getActivity();
        // The stored logged-in account is read before the sign-in starts; its token and user id
        // name the account to bind. If this is null, the dereference in doTwitterBindCheck is
        // caught there and reported as a bind failure.
        final PdAccBean mPDLoginBean = PDDBManager.getInstance().getLoginAcc();
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_twitter_tips")));
        ThirdManager.getInstance().twitterOnLogin(dialogFragment, bundle, new ThirdLoginCallback() {

            @Override
            public void onSuccess(int code, PDThirdUserInfo bean) {

                doTwitterBindCheck(mActivity, bean, mPDLoginBean);
            }

            @Override
            public void onFailed(int code, PDThirdUserInfo bean) {
                // In Bind, a failed or cancelled sign-in reports a bind failure and also closes
                // the activity.
                PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
                mActivity.finish();
            }

            @Override
            public void onCancel(int code, PDThirdUserInfo bean) {
                PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
                mActivity.finish();
            }

        });
    }

    /**
     * twitter bind third login
     *
     * @param mActivity      activity
     * @param mPDLoginBean   login bean
     */
    private void doTwitterBindCheck(final Activity mActivity, final PDThirdUserInfo mPDUserInfo, final PdAccBean mPDLoginBean) {
        try {
            Bundle mBindGuestInfoBundle = new Bundle();
            // Uses the same comma-joined token and open id as the login check.
            String openID = mPDUserInfo.getToken() + "," + mPDUserInfo.getOpenId();
            // The server finds the account to bind by the stored account's token and user id, not
            // by the third-party ones.
            mBindGuestInfoBundle.putString("token", mPDLoginBean.getmToken());
            mBindGuestInfoBundle.putString("userid", mPDLoginBean.getmUserID());
            String accType = "twitter_a";

            mBindGuestInfoBundle.putString("openname", accType);
            mBindGuestInfoBundle.putString("openID", openID);
            PDBindGuestRequest.PDBindGuest(mActivity, mBindGuestInfoBundle, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {

                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int statusCode, HttpMoudleBase result) {
                    PDProgressHelper.getInstance().hideHud();
                    try {
                        // The old local record is deleted and then recreated below under the "T_"
                        // name with the same token and user id, so the stored account shows the
                        // bound identity.
                        PDDBManager.getInstance().deleteAcc(mPDLoginBean);
                        String mToken = mPDLoginBean.getmToken();
                        String mUserId = mPDLoginBean.getmUserID();
                        Bundle b = new Bundle();
                        b.putString("token", mToken);
                        b.putString("userid", mUserId);
                        // The host receives the stored account's existing credentials, because
                        // binding does not issue new ones.
                        PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_SUCCESS, b);
                        try {
                            if (PDDBManager.getInstance() != null) {
                                PDDBManager.getInstance().login("T_" + mPDUserInfo.getOpenName(), mToken, mUserId, "ACCOUNT", "tw_acc_type");
                            }
                        } catch (Exception exception) {
                        } finally {
                        }
                        mActivity.finish();
                    } catch (Exception e) {
                        // An exception here is only printed, so if it happens before finish, no
                        // result is reported and the activity stays open.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(int statusCode, String errorMsg, Object errorObject) {
                    PDProgressHelper.getInstance().hideHud();
                    PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
                    mActivity.finish();
                }
            });
        } catch (Exception e) {
            // Catches failures while building the request, such as a null stored account, and
            // handles them like a server failure.
            PDProgressHelper.getInstance().hideHud();
            e.printStackTrace();
            PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
            mActivity.finish();
        }
    }

    /**
     * twitter fast login
     *
     * @param dialogFragment dialog
     * @param bundle
     */
    @Override
    public void FastLogin(DialogFragment dialogFragment, Bundle bundle) {
        final Activity mActivity = dialogFragment.getActivity();
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_twitter_tips")));
        ThirdManager.getInstance().twitterOnLogin(dialogFragment, bundle, new ThirdLoginCallback() {

            @Override
            public void onSuccess(int code, PDThirdUserInfo bean) {
                doTwitterLoginCheck(mActivity, bean, new OnLoginCheckCallback() {
                    @Override
                    public void onSuccess() {
                        // In fast login the activity closes whether the server check succeeds or
                        // fails.
                        mActivity.finish();
                    }

                    @Override
                    public void onFailed() {
                        mActivity.finish();
                    }
                });
            }

            @Override
            public void onFailed(int code, PDThirdUserInfo bean) {
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
                // Fast login also shows a login-failure message before closing, whereas Login
                // leaves the activity open without one.
                PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_login_fail")));
                mActivity.finish();
            }

            @Override
            public void onCancel(int code, PDThirdUserInfo bean) {
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
                PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_login_fail")));
                mActivity.finish();
            }

        });

    }

}

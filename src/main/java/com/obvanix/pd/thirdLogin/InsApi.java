/*
 * Runs the login, guest-binding and fast-login flows for the "ins" third-party provider. Each
 * public method shows a loading HUD and starts the provider step through ThirdManager.insOnLogin.
 * When the provider succeeds, the returned PDThirdUserInfo goes to a server step:
 * PDLoginRequest.PDOpenLogin for Login and FastLogin, and PDBindGuestRequest.PDBindGuest for Bind.
 * Outcomes reach the host through PDReflectResult.callBackLogin or callBackBindGuest with a
 * success or fail code. Successful sessions are stored through PDDBManager.login under the
 * "ins_acc_type" tag. The class keeps no per-call state; each flow captures its activity and data
 * in final locals used by the anonymous callbacks.
 */
package com.obvanix.pd.thirdLogin;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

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

public class InsApi implements ThirdApiInterface {

    /**
     * Created eagerly when the class loads, and the private constructor allows no other instance,
     * so every caller shares this one object.
     */
    private static final InsApi ourInstance = new InsApi();

    public static InsApi getInstance() {
        return ourInstance;
    }

    private InsApi() {
    }

    @Override
    public void Login(final DialogFragment dialogFragment, final Bundle bundle) {
        // The activity is read once, before any asynchronous work, and every callback below uses
        // it; the fragment must be attached here, otherwise getText on the next line is called on
        // null.
        final Activity mActivity = dialogFragment.getActivity();
        new PDThirdUserInfo();
        // This HUD is hidden by the provider failure and cancel branches below, or by the server
        // callbacks inside doInsLoginCheck on the success path.
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_ins_tips")));
        ThirdManager.getInstance().insOnLogin(dialogFragment, bundle, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int type, PDThirdUserInfo userInfo) {
                doInsLoginCheck(mActivity, userInfo, new OnLoginCheckCallback() {
                    // Only a confirmed server login closes the activity in this flow.
                    @Override
                    public void onSuccess() {
                        mActivity.finish();
                    }

                    // Left empty because doInsLoginCheck has already hidden the HUD and reported
                    // the fail result; the activity stays open.
                    @Override
                    public void onFailed() {
                    }
                });
            }

            @Override
            public void onFailed(int type, PDThirdUserInfo userInfo) {
                // A provider failure and a cancel are both reported as RESULT_CODE_FAIL with an
                // empty Bundle; the HUD is hidden but the activity is not finished, which differs
                // from Bind and FastLogin.
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
            }

            @Override
            public void onCancel(int type, PDThirdUserInfo userInfo) {
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
            }
        });
    }

    /**
     * Exchanges the provider token for a server session under the type "ins", then reports the
     * result to the host and signals exactly one of onSuccess or onFailed on the given callback.
     */
    private void doInsLoginCheck(final Activity mActivity, final PDThirdUserInfo userInfo, final OnLoginCheckCallback onLoginCheckCallback) {
        PDLoginRequest.PDOpenLogin(mActivity, "ins", userInfo.getToken(), new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, HttpMoudleBase result) {
                // The HUD is hidden before any branch, so it ends up hidden whether parsing later
                // succeeds or fails.
                PDProgressHelper.getInstance().hideHud();
                String strToken;
                String strUserid;
                String mAccountStr;
                try {
                    // A null data payload, a non-JSON body, or a missing "token" or "userid"
                    // string throws here or on the next two lines and lands in the catch below as
                    // a failed login.
                    JSONObject postBody = new JSONObject(result.getData().toString());
                    strToken = postBody.getString("token");
                    strUserid = postBody.getString("userid");
                    // Prefers the provider's open name and falls back to the server userid when
                    // the open name is null or empty: open name "abc" gives "INS_abc", while an
                    // empty open name with userid "1042" gives "INS_1042".
                    mAccountStr = "INS_" + (TextUtils.isEmpty(userInfo.getOpenName()) ? strUserid : userInfo.getOpenName());
                    Bundle bundle = new Bundle();
                    bundle.putString("token", strToken);
                    bundle.putString("userid", strUserid);
                    bundle.putString("account_id", mAccountStr);
                    bundle.putString("nickname", mAccountStr);
                    // The host is told of success before the local store is written, so the stored
                    // record cannot change what the host receives.
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                    onLoginCheckCallback.onFailed();
                    // Returning here skips both the local store and onSuccess.
                    return;
                }
                // The local store is wrapped separately, and its exceptions are swallowed, so
                // onSuccess below still runs whether or not the store succeeds.
                try {
                    if (PDDBManager.getInstance() != null) {
                        PDDBManager.getInstance().login(mAccountStr, strToken, strUserid, "ACCOUNT", "ins_acc_type");
                    }
                } catch (Exception e) {
                }
                onLoginCheckCallback.onSuccess();
            }

            @Override
            public void onFailed(int statusCode, String content, Object res) {
                PDProgressHelper.getInstance().hideHud();
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                onLoginCheckCallback.onFailed();
            }
        });

    }


    /**
     * Binds the provider identity to the account that is currently logged in, which is read before
     * the provider step begins; its token and userid are what the bind request sends.
     */
    @Override
    public void Bind(final DialogFragment dialogFragment, final Bundle bundle) {

        final Activity mActivity = dialogFragment.getActivity();
        final PdAccBean pdAccBean = PDDBManager.getInstance().getLoginAcc();
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_ins_tips")));
        ThirdManager.getInstance().insOnLogin(dialogFragment, bundle, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int type, PDThirdUserInfo userInfo) {
                doInsBindCheck(mActivity, userInfo, pdAccBean);
            }

            @Override
            public void onFailed(int type, PDThirdUserInfo userInfo) {
                // In the bind flow, every provider failure or cancel reports RESULT_CODE_FAIL
                // through the bind callback and finishes the activity.
                PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
                mActivity.finish();
            }

            @Override
            public void onCancel(int type, PDThirdUserInfo userInfo) {
                PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
                mActivity.finish();
            }
        });

    }

    /**
     * The outer try covers building the request and dispatching it. If the logged-in account is
     * null, the getmToken call throws, and the catch at the end hides the HUD, reports a fail
     * result and finishes the activity.
     */
    private void doInsBindCheck(final Activity mActivity, final PDThirdUserInfo userInfo, final PdAccBean mPDLoginBean) {
        try {
            Bundle mBindGuestInfoBundle = new Bundle();
            // For this provider, the openID sent to the server is the provider token alone.
            String openID = userInfo.getToken();
            mBindGuestInfoBundle.putString("token", mPDLoginBean.getmToken());
            mBindGuestInfoBundle.putString("userid", mPDLoginBean.getmUserID());
            mBindGuestInfoBundle.putString("openname", "ins");
            mBindGuestInfoBundle.putString("openID", openID);

            PDBindGuestRequest.PDBindGuest(mActivity, mBindGuestInfoBundle, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int statusCode, HttpMoudleBase result) {
                    PDProgressHelper.getInstance().hideHud();
                    try {
                        //移除游客账号
                        PDDBManager.getInstance().deleteAcc(mPDLoginBean);
                        // The response body is not read; the host receives the same token and
                        // userid that were sent in the bind request.
                        String strToken = mPDLoginBean.getmToken();
                        String strUserid = mPDLoginBean.getmUserID();
                        // Uses the same naming rule as doInsLoginCheck, so a later login by this
                        // user yields the same account name.
                        String mAccountStr = "INS_" + (TextUtils.isEmpty(userInfo.getOpenName()) ? strUserid : userInfo.getOpenName());
                        Bundle bundle = new Bundle();
                        bundle.putString("token", strToken);
                        bundle.putString("userid", strUserid);
                        PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_SUCCESS, bundle);
                        try {
                            if (PDDBManager.getInstance() != null) {
                                // Re-stores the session after the guest record is deleted, now
                                // under the provider account name and type; errors are swallowed
                                // so that finish still runs.
                                PDDBManager.getInstance().login(mAccountStr, strToken, strUserid, "ACCOUNT", "ins_acc_type");
                            }
                        } catch (Exception e) {
                        }
                        mActivity.finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(int statusCode, String content, Object res) {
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
     * Follows the same path as Login, but every outcome handled below finishes the activity, and a
     * provider failure or cancel also shows the "pd_sdk_error_login_fail" message.
     */
    @Override
    public void FastLogin(final DialogFragment dialogFragment, final Bundle bundle) {
        final Activity mActivity = dialogFragment.getActivity();
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_ins_tips")));
        ThirdManager.getInstance().insOnLogin(dialogFragment, bundle, new ThirdLoginCallback() {
            @Override
            public void onSuccess(int type, PDThirdUserInfo userInfo) {
                doInsLoginCheck(mActivity, userInfo, new OnLoginCheckCallback() {
                    @Override
                    public void onSuccess() {
                        mActivity.finish();
                    }

                    @Override
                    public void onFailed() {
                        // Unlike Login, a failed server check also closes the activity;
                        // doInsLoginCheck has already reported the fail result.
                        mActivity.finish();
                    }
                });
            }

            @Override
            public void onFailed(int type, PDThirdUserInfo userInfo) {
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
                // The message is shown while the activity is still alive, because the activity
                // serves as its context.
                PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_login_fail")));
                mActivity.finish();
            }

            @Override
            public void onCancel(int type, PDThirdUserInfo userInfo) {
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
                PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_login_fail")));
                mActivity.finish();
            }
        });

    }
}

/*
 * Runs VK-based sign-in for the SDK through one shared instance, using the same three flows as the
 * other third-party APIs. Login and FastLogin run the VK sign-in through ThirdManager and send its
 * token to the server in exchange for SDK credentials. Bind attaches the VK identity to the
 * account currently stored as logged in. A progress overlay is shown first, results go to the host
 * through PDReflectResult, and successful server calls save the credentials locally under a
 * "VK_"-prefixed account name.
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
 * VK Api
 */

public class VKApi implements ThirdApiInterface {

    /**
     * Created eagerly; the private constructor makes getInstance the only way to get it.
     */
    private static final VKApi ourInstance = new VKApi();

    /**
     * get Instance
     *
     * @return Instance
     */
    public static VKApi getInstance() {
        return ourInstance;
    }

    private VKApi() {
    }

    /**
     * VK third login
     *
     * @param dialogFragment dialog
     * @param bundle
     */
    @Override
    public void Login(DialogFragment dialogFragment, Bundle bundle) {
        // The fragment must be attached to an activity, which is used for the overlay text and the
        // server request and is finished at the end.
        final Activity mActivity = dialogFragment.getActivity();
        new PDThirdUserInfo();
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_viki_tips")));
        // Only a successful sign-in goes on to the server check; the other outcomes report failure
        // straight away.
        ThirdManager.getInstance().vkOnLogin(dialogFragment, bundle, new ThirdLoginCallback() {

            @Override
            public void onSuccess(int code, PDThirdUserInfo bean) {
                doViKiLoginCheck(mActivity, bean, new OnLoginCheckCallback() {
                    @Override
                    public void onSuccess() {
                        // Only a completed server login closes the activity here; a failed server
                        // check leaves it open.
                        mActivity.finish();
                    }

                    @Override
                    public void onFailed() {

                    }
                });
            }

            @Override
            public void onFailed(int code, PDThirdUserInfo bean) {
                // Sign-in failure and cancel both report a failed login with an empty bundle and
                // leave the activity open.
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
     * Unlike the Twitter check, only the sign-in token is sent as the open id, under account type
     * "vk". On success it reports and stores the returned credentials and then calls onSuccess; a
     * bad response or a failed request reports failure and calls onFailed.
     */
    private void doViKiLoginCheck(final Activity mActivity, final PDThirdUserInfo bean, final OnLoginCheckCallback onLoginCheckCallback) {
        PDLoginRequest.PDOpenLogin(mActivity, "vk", bean.getToken(), new PDHttpBase.OnRequestListener<HttpMoudleBase>() {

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
                    // The response data must be a JSON object with "token" and "userid" strings; a
                    // missing key throws and sends control to the failure branch.
                    JSONObject postBody = new JSONObject(result.getData().toString());
                    strToken = postBody.getString("token");
                    strUserid = postBody.getString("userid");
                    Bundle b = new Bundle();
                    b.putString("token", strToken);
                    b.putString("userid", strUserid);
                    // This name is used as account id, nickname and local account name; open name
                    // "ivan" gives "VK_ivan".
                    mAccountStr = "VK_" + bean.getOpenName();
                    b.putString("account_id", mAccountStr);
                    b.putString("nickname", mAccountStr);
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, b);
                } catch (Exception e) {
                    e.printStackTrace();
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                    onLoginCheckCallback.onFailed();
                    // Returning here makes sure the host gets only the failure and that nothing is
                    // stored locally.
                    return;
                }

                try {
                    // The local save runs after success has already been reported, and its
                    // exceptions are swallowed so onSuccess still fires.
                    if (PDDBManager.getInstance() != null) {
                        PDDBManager.getInstance().login(mAccountStr, strToken, strUserid, "ACCOUNT", "vk_acc_type");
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
     * VK third bind
     *
     * @param dialogFragment dialog
     * @param bundle
     */
    @Override
    public void Bind(DialogFragment dialogFragment, Bundle bundle) {
        final Activity mActivity = dialogFragment.getActivity();
        // The stored logged-in account is read up front to name the account being bound; if it is
        // null, the dereference in doVKBindCheck is caught and reported as a bind failure.
        final PdAccBean mPDLoginBean = PDDBManager.getInstance().getLoginAcc();
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_viki_tips")));
        ThirdManager.getInstance().vkOnLogin(dialogFragment, bundle, new ThirdLoginCallback() {

            @Override
            public void onSuccess(int code, PDThirdUserInfo bean) {
                doVKBindCheck(mActivity, bean, mPDLoginBean);
            }

            @Override
            public void onFailed(int code, PDThirdUserInfo bean) {
                // In Bind, a failed or cancelled sign-in reports a bind failure and closes the
                // activity.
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
     * VK bind third login
     *
     * @param mActivity      activity
     * @param mPDLoginBean   login bean
     */
    private void doVKBindCheck(final Activity mActivity, final PDThirdUserInfo mPDUserInfo, final PdAccBean mPDLoginBean) {
        try {
            Bundle mBindGuestInfoBundle = new Bundle();
            // The open id is the bare sign-in token, matching what the VK login check sends.
            String openID = mPDUserInfo.getToken();
            // The account to bind is named by the stored account's token and user id.
            mBindGuestInfoBundle.putString("token", mPDLoginBean.getmToken());
            mBindGuestInfoBundle.putString("userid", mPDLoginBean.getmUserID());
            String accType = "vk";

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
                        // The old record is deleted, and then the same token and user id are
                        // stored again under the VK account name.
                        PDDBManager.getInstance().deleteAcc(mPDLoginBean);
                        String mToken = mPDLoginBean.getmToken();
                        String mUserId = mPDLoginBean.getmUserID();
                        Bundle b = new Bundle();
                        b.putString("token", mToken);
                        b.putString("userid", mUserId);
                        // Binding keeps the existing SDK credentials, so the host gets the stored
                        // account's token and user id.
                        PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_SUCCESS, b);
                        try {
                            if (PDDBManager.getInstance() != null) {
                                // The bound name uses the "VK_" prefix that Login stores.
                                PDDBManager.getInstance().login("VK_" + mPDUserInfo.getOpenName(), mToken, mUserId, "ACCOUNT", "vk_acc_type");
                            }
                        } catch (Exception exception) {
                        } finally {
                        }
                        mActivity.finish();
                    } catch (Exception e) {
                        // An exception here is only printed; if it happens before finish, no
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
            // Handles failures while building the request, such as a null stored account, in the
            // same way as a server failure.
            PDProgressHelper.getInstance().hideHud();
            e.printStackTrace();
            PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
            mActivity.finish();
        }
    }

    /**
     * VK fast login
     *
     * @param dialogFragment dialog
     * @param bundle
     */
    @Override
    public void FastLogin(DialogFragment dialogFragment, Bundle bundle) {
        final Activity mActivity = dialogFragment.getActivity();
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_viki_tips")));
        ThirdManager.getInstance().vkOnLogin(dialogFragment, bundle, new ThirdLoginCallback() {

            @Override
            public void onSuccess(int code, PDThirdUserInfo bean) {
                doViKiLoginCheck(mActivity, bean, new OnLoginCheckCallback() {
                    @Override
                    public void onSuccess() {
                        // Fast login closes the activity after the server check whatever its
                        // outcome.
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
                // Fast login also shows a login-failure message before finishing, unlike Login.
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

/*
 * Drives Naver sign-in for the SDK's account flows. Each public entry point shows a loading HUD
 * and asks ThirdManager for the plugin registered under "naver" to run the sign-in, then sends the
 * resulting Naver token to the server. Login and FastLogin pass the token to doNaverLoginCheck,
 * which turns the server reply into a login result bundle and records the account in PDDBManager.
 * Bind instead reads the current guest account first and passes it to doNaverBindCheck, which asks
 * the server to link that guest to the Naver identity. Results reach the game through
 * PDReflectResult, and the HUD is hidden on each path that reports one.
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

public class NaverApi implements ThirdApiInterface {

    /**
     * Created eagerly when the class loads; the class keeps no fields of its own, so all callers
     * share this one stateless instance.
     */
    private static final NaverApi ourInstance = new NaverApi();

    private NaverApi() {
    }

    public static NaverApi getInstance() {
        return ourInstance;
    }

    @Override
    public void Login(final DialogFragment dialogFragment, Bundle extraBundle) {
        final Activity mActivity = dialogFragment.getActivity();
        new PDThirdUserInfo();
        // The HUD stays up until a callback of naverOnLogin or of the later server request hides
        // it.
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_naver_tips")));
        // The lookup behind naverOnLogin never yields null, because an unregistered "naver" key is
        // served by an empty plugin implementation.
        ThirdManager.getInstance().naverOnLogin(dialogFragment, extraBundle, new ThirdLoginCallback(){
            @Override
            public void onSuccess(int code, PDThirdUserInfo userInfo) {
                doNaverLoginCheck(mActivity, userInfo, new OnLoginCheckCallback() {
                    @Override
                    public void onSuccess() {
                        mActivity.finish();
                    }

                    // doNaverLoginCheck has already reported the failure to the game and hidden
                    // the HUD, so nothing more is done here.
                    @Override
                    public void onFailed() {

                    }
                });
            }

            @Override
            public void onFailed(int code, PDThirdUserInfo userInfo) {
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
            }

            @Override
            public void onCancel(int code, PDThirdUserInfo userInfo) {
                // A cancel is reported exactly like a failure, with RESULT_CODE_FAIL and an empty
                // bundle.
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
            }
        });
    }

    /**
     * Exchanges the Naver token for an SDK session. The token goes to the server under the open
     * name "naver", and the reply's data must parse as a JSON object with "token" and "userid"
     * fields.
     */
    private void doNaverLoginCheck(Activity mActivity ,
                                       final PDThirdUserInfo userInfo,
                                       final OnLoginCheckCallback onLoginCheckCallback){
        String token = userInfo.getToken();
        String openNmae = "naver";
        PDLoginRequest.PDOpenLogin(mActivity, openNmae, token, new PDHttpBase.OnRequestListener<HttpMoudleBase>(){
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(int statusCode, HttpMoudleBase result) {
                // Hidden before parsing, so it disappears on both the success path and the
                // parse-error path.
                PDProgressHelper.getInstance().hideHud();
                String strToken ;
                String strUserid ;
                String mAccountStr;
                // JSONObject.getString throws when either key is missing, and the catch then
                // reports RESULT_CODE_FAIL and calls onFailed.
                try {
                    JSONObject postBody = new JSONObject(result.getData().toString());
                    strToken = postBody.getString("token");
                    strUserid = postBody.getString("userid");
                    Bundle bundle = new Bundle();
                    bundle.putString("token",strToken);
                    bundle.putString("userid",strUserid);
                    // The account label is "N_" plus the Naver open name; for example, open name
                    // "abc123" gives "N_abc123". The label fills both account_id and nickname.
                    mAccountStr = "N_" + userInfo.getOpenName();
                    bundle.putString("account_id",mAccountStr);
                    bundle.putString("nickname",mAccountStr);
                    // The game receives the success result before the account is written locally.
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                    onLoginCheckCallback.onFailed();
                    // The return keeps the failure path out of the code below. Java's
                    // definite-assignment rule also needs it for strToken, strUserid and
                    // mAccountStr to be readable there.
                    return;
                }

                // A failed local write is ignored: the login has already been reported as
                // successful, and onSuccess still runs.
                try {
                    if (PDDBManager.getInstance() != null) {
                        PDDBManager.getInstance().login(mAccountStr, strToken, strUserid, "ACCOUNT", "na_acc_type");
                    }
                } catch (Exception e) {}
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


    @Override
    public void Bind(final DialogFragment dialogFragment, Bundle extraBundle) {
        final Activity mActivity = dialogFragment.getActivity();
        final PdAccBean pdAccBean = PDDBManager.getInstance().getLoginAcc();

        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_naver_tips")));
        ThirdManager.getInstance().naverOnLogin(dialogFragment,extraBundle,new ThirdLoginCallback(){
            @Override
            public void onSuccess(int code, PDThirdUserInfo userInfo) {
                doNaverBindCheck(mActivity, userInfo, pdAccBean);
            }

            @Override
            public void onFailed(int code, PDThirdUserInfo userInfo) {
                PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
                mActivity.finish();
            }

            @Override
            public void onCancel(int code, PDThirdUserInfo userInfo) {
                PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
                mActivity.finish();
            }
        });
    }

    /**
     * Links the guest account to the Naver identity. The request carries the guest's own token and
     * userid, with the Naver token as "openID". The server reply is not read; on success the
     * guest's token and userid are reused as the bound account's credentials.
     */
    private void doNaverBindCheck(final Activity mActivity,
                                      final PDThirdUserInfo userInfo,
                                      final PdAccBean mPDLoginBean){
        try{
            Bundle mBindGuestInfoBundle = new Bundle();
            String openID  = userInfo.getToken();
            // If mPDLoginBean is null, this call throws, and the outer catch reports a bind
            // failure and finishes the activity.
            mBindGuestInfoBundle.putString("token",mPDLoginBean.getmToken());
            mBindGuestInfoBundle.putString("userid",mPDLoginBean.getmUserID());
            mBindGuestInfoBundle.putString("openname","naver");
            mBindGuestInfoBundle.putString("openID",openID);

            PDBindGuestRequest.PDBindGuest(mActivity, mBindGuestInfoBundle, new PDHttpBase.OnRequestListener<HttpMoudleBase>(){
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(int statusCode, HttpMoudleBase result) {
                    PDProgressHelper.getInstance().hideHud();
                    try{
                        // The guest row is removed first. The same token and userid are then
                        // stored again under the label "N_" plus the open name, with "ACCOUNT" and
                        // "na_acc_type".
                        PDDBManager.getInstance().deleteAcc(mPDLoginBean);
                        String strToken ;
                        String strUserid ;
                        strToken = mPDLoginBean.getmToken();
                        strUserid = mPDLoginBean.getmUserID();
                        Bundle bundle = new Bundle();
                        bundle.putString("token",strToken);
                        bundle.putString("userid",strUserid);
                        PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_SUCCESS, bundle);

                        try {
                            if (PDDBManager.getInstance() != null) {
                                PDDBManager.getInstance().login("N_"+userInfo.getOpenName(), strToken, strUserid, "ACCOUNT", "na_acc_type");
                            }
                        } catch (Exception e) {}
                        // Reached only if nothing above threw. An exception from deleteAcc or the
                        // bundle steps is only printed: no bind result is sent and the activity
                        // stays open.
                        mActivity.finish();
                    }catch(Exception e){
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
        }catch (Exception e){
            // Catches exceptions thrown while the request bundle is built or PDBindGuest is
            // called, and reports them as a bind failure.
            PDProgressHelper.getInstance().hideHud();
            e.printStackTrace();
            PDReflectResult.callBackBindGuest(ResultCode.RESULT_CODE_FAIL, new Bundle());
            mActivity.finish();
        }
    }


    @Override
    public void FastLogin(DialogFragment dialogFragment, Bundle extraBundle) {
        final Activity mActivity = dialogFragment.getActivity();
        PDProgressHelper.getInstance().showHud(mActivity, (String) mActivity.getText(ResourcesUtil.getString("pd_sdk_loading_naver_tips")));
        ThirdManager.getInstance().naverOnLogin(dialogFragment,extraBundle,new ThirdLoginCallback(){
            @Override
            public void onSuccess(int code, PDThirdUserInfo userInfo) {
                doNaverLoginCheck(mActivity, userInfo,new OnLoginCheckCallback() {
                    @Override
                    public void onSuccess() {
                        mActivity.finish();
                    }

                    @Override
                    public void onFailed() {
                        // Unlike Login, a failed server check also closes the activity;
                        // doNaverLoginCheck has already reported the failure.
                        mActivity.finish();
                    }
                });

            }

            @Override
            public void onFailed(int code, PDThirdUserInfo userInfo) {
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
                // The message uses mActivity as its context and is shown just before finish().
                PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_login_fail")));
                mActivity.finish();
            }

            @Override
            public void onCancel(int code, PDThirdUserInfo userInfo) {
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
                PDProgressHelper.getInstance().hideHud();
                PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_error_login_fail")));
                mActivity.finish();
            }
        });
    }
}

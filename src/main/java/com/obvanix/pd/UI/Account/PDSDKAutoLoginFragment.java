/*
 * Dialog step of the PD screens that logs in straight away. initView finds the account label, and
 * initData reads the arguments and shows the account. initEvent uses those arguments to pick token
 * or password login. The listener then either reports success and saves the account, or hands the
 * same arguments back to the login screen.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.httpResquest.PDLoginRequest;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.PDStringUtils;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import org.json.JSONObject;

/**
 * Logs in without asking: with the saved token of the last account (content_type 1000, or 1013
 * with login_type 1), or with the name and password just registered or activated (1006, or 1013
 * with login_type 0). A refused login goes back to the account screen.
 */
public class PDSDKAutoLoginFragment extends BaseDialogFragment {
    private Activity mActivity;
    private Bundle mBundle;
    private TextView mAccountTv;
    private String mAccount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container, "pd_sdk_dialog_auto_login");
    }

    @Override
    protected void initView(View view) {
        mActivity = getActivity();
        mAccountTv = view.findViewById(ResourcesUtil.getId("pd_sdk_auto_login_account"));
    }

    @Override
    protected void initData() {
        mBundle = getArguments();
        // The login_name value is shown in the label. It is also sent as the game's account_id and
        // nickname, and saved as the account key.
        mAccount = mBundle.getString("login_name");
        mAccountTv.setText(mAccount);
    }

    @Override
    protected void initEvent() {
        int contentType = mBundle.getInt("content_type");
        // For example, content_type 1013 with login_type 1 takes the token path. Any login_type
        // other than 1 falls to the password path.
        if (contentType == 1000 || (contentType == 1013 && mBundle.getInt("login_type") == 1)) {
            PDLoginRequest.PDAutoLogin(null, mActivity, mBundle.getString("token"), mBundle.getString("userid"), listener);
        } else {
            PDLoginRequest.PDLogin(null, mActivity, mAccount, mBundle.getString("login_password"), listener);
        }
    }

    private final PDHttpBase.OnRequestListener<HttpMoudleBase> listener = new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(int code, HttpMoudleBase result) {
            try {
                // The data must contain both token and userid as strings. If either is missing, a
                // JSONException sends a FAIL login with errorToken.
                JSONObject data = new JSONObject(result.getData().toString());
                String token = data.getString("token");
                String userid = data.getString("userid");
                Bundle bundle = new Bundle();
                bundle.putString("token", token);
                bundle.putString("userid", userid);
                bundle.putString("account_id", mAccount);
                bundle.putString("nickname", mAccount);
                // The game is told about the login before the account is saved on the device.
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
                String accountType = mBundle.getString("account_type");
                if (accountType == null) {
                    accountType = PDStringUtils.isEmail(mAccount) ? "em_acc_type" : "acc_acc_type";
                }
                PDDBManager.getInstance().login(mAccount, token, userid, "ACCOUNT", accountType);
            } catch (Exception e) {
                PDLog.e(e);
                Bundle bundle = new Bundle();
                bundle.putString("token", "errorToken");
                PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, bundle);
            }
            // On both success and caught error, the whole PD screen closes.
            mActivity.finish();
        }

        @Override
        public void onFailed(int code, String msg, Object obj) {
            PDLog.e("auto login failed " + code);
            // Nothing is sent to the game on failure. The same arguments, now with content_type
            // 1002, open PDSDKLoginFragment, so login_name and the other values carry over.
            mBundle.putInt("content_type", 1002);
            ((PDSDKMainActivity) mActivity).changeDialogFragment("PDSDKLoginFragment", mBundle);
            dismissAllowingStateLoss();
        }
    };
}

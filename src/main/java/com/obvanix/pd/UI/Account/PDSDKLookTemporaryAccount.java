/*
 * Sends the typed id and code to the recode login request. On success it reports the login to the
 * game, stores it as the current guest account and closes the host activity. Both fields are
 * trimmed before sending. On a failed request or an unparsable answer only a log line is written,
 * and the dialog stays open. The back button only dismisses this dialog.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.DB.PDDBManager;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.httpResquest.PDLoginRequest;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

import org.json.JSONObject;

/**
 * "Find my temporary account": logs in the guest account of the id and recovery code that the
 * guest's saved picture shows.
 */
public class PDSDKLookTemporaryAccount extends BaseDialogFragment implements View.OnClickListener {
    private Activity mActivity;
    private View mBack;
    private EditText mIdEt;
    private EditText mCodeEt;
    private View mLogin;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container, "pd_sdk_dialog_look_temporary_account");
    }

    @Override
    protected void initView(View view) {
        mActivity = getActivity();
        mBack = view.findViewById(ResourcesUtil.getId("pd_sdk_temporary_back"));
        mIdEt = view.findViewById(ResourcesUtil.getId("pd_sdk_temporary_id"));
        mCodeEt = view.findViewById(ResourcesUtil.getId("pd_sdk_temporary_code"));
        mLogin = view.findViewById(ResourcesUtil.getId("pd_sdk_temporary_login"));
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initEvent() {
        mBack.setOnClickListener(this);
        mLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any click other than back is taken as the login button, since only these two views have
        // this listener.
        if (v == mBack) {
            dismissAllowingStateLoss();
            return;
        }
        // id is final because the success callback builds the account name from it.
        final String id = mIdEt.getText().toString().trim();
        PDLoginRequest.PDRecodeLogin(mActivity, id, mCodeEt.getText().toString().trim(), new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int code, HttpMoudleBase result) {
                try {
                    // The data is turned into a string and parsed again. A missing token or userid
                    // throws and lands in the catch, which logs and leaves the dialog open.
                    JSONObject data = new JSONObject(result.getData().toString());
                    // The account name is the prefix plus the typed id, e.g. id 12345 gives
                    // Guest_12345. The same name serves as both account_id and nickname.
                    String account = "Guest_" + id;
                    Bundle bundle = new Bundle();
                    bundle.putString("token", data.getString("token"));
                    bundle.putString("userid", data.getString("userid"));
                    bundle.putString("account_id", account);
                    bundle.putString("nickname", account);
                    // The game is told of success before the login is saved locally.
                    PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_SUCCESS, bundle);
                    // Saves the login as the current account with type guest_acc_type, the type
                    // PDSDKPayMainFragment checks before it lets a player pay.
                    PDDBManager.getInstance().login(account, data.getString("token"), data.getString("userid"), "ACCOUNT", "guest_acc_type");
                    mActivity.finish();
                } catch (Exception e) {
                    PDLog.e(e);
                }
            }

            @Override
            public void onFailed(int code, String msg, Object obj) {
                PDLog.e("recode login failed " + code);
            }
        });
    }
}

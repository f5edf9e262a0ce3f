/*
 * Takes an account name, prefilled from login_name, and asks the server to reset its password,
 * showing a loading dialog while the request runs. On success the loading dialog is hidden, a
 * message naming the account is shown and this dialog is dismissed. On failure only the loading
 * dialog is hidden, so the player can try again. The host must be PDSDKMainActivity, since the
 * loading calls are cast to it.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.httpResquest.PDRegisterRequest;
import com.obvanix.utils.PDUtils.PDPopMsg;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.network.HttpMoudleBase;
import com.obvanix.utils.network.PDHttpBase;

/**
 * "Forgot password": the server gives the account a new password and mails it to the account's
 * address; the screen says so and goes back to the account screen.
 */
public class PDSDKRetrievePasswordFragment extends BaseDialogFragment implements View.OnClickListener {
    private Activity mActivity;
    private Bundle mBundle;
    private View mBack;
    private EditText mAccountEt;
    private View mSubmit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container, "pd_sdk_dialog_retrieve_password");
    }

    @Override
    protected void initView(View view) {
        mActivity = getActivity();
        mBack = view.findViewById(ResourcesUtil.getId("pd_sdk_retrieve_back"));
        mAccountEt = view.findViewById(ResourcesUtil.getId("pd_sdk_retrieve_account"));
        mSubmit = view.findViewById(ResourcesUtil.getId("pd_sdk_retrieve_submit"));
    }

    @Override
    protected void initData() {
        mBundle = getArguments();
        // setText with a null login_name leaves the field empty.
        mAccountEt.setText(mBundle.getString("login_name"));
    }

    @Override
    protected void initEvent() {
        mBack.setOnClickListener(this);
        mSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mBack) {
            dismissAllowingStateLoss();
            return;
        }
        // Lower-cased and trimmed before the empty check, so input of only spaces counts as empty;
        // e.g. " Foo@Mail " is sent as "foo@mail".
        final String account = mAccountEt.getText().toString().toLowerCase().trim();
        if (TextUtils.isEmpty(account)) {
            PDPopMsg.showMsg(mActivity, ResourcesUtil.getString("pd_sdk_error_account"));
            return;
        }
        ((PDSDKMainActivity) mActivity).showLoadingDialogFragment(
                mActivity.getString(ResourcesUtil.getString("pd_sdk_msg_loading")), new RetrievePasswordTimeOutListener(this));
        PDRegisterRequest.PDRetrievePassword(mActivity, account, new PDHttpBase.OnRequestListener<HttpMoudleBase>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int code, HttpMoudleBase result) {
                ((PDSDKMainActivity) mActivity).hideLoadingDialogFragment();
                // The success text is a format string with the account as its argument.
                PDPopMsg.showMsg(mActivity, mActivity.getString(ResourcesUtil.getString("pd_sdk_retrieve_password_sent"), account));
                dismissAllowingStateLoss();
            }

            // getDeviceBody already shows a message when the network or device id is missing, so a
            // failure here only hides the loading dialog.
            @Override
            public void onFailed(int code, String msg, Object obj) {
                ((PDSDKMainActivity) mActivity).hideLoadingDialogFragment();
            }
        });
    }
}

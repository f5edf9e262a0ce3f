/*
 * Runs two requests in sequence, confirm and then login, both with the code from customParams; the
 * second starts only when the first is accepted. Answer wraps each listener: a status of 1 calls
 * onAccepted, and anything else ends the flow with failure. So one failure path covers network
 * errors, bad JSON and other statuses. Every end, cancel included, goes through finish, which
 * reports a QR result to the game and closes the host activity.
 */
package com.obvanix.pd.UI.Account;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.httpResquest.PDQrcodeRequest;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.network.PDHttpBase;

import org.json.JSONObject;

/**
 * Logs the account of this device in on the web page whose QR code the game scanned
 * (customParams): after the player confirms, the scan is confirmed and the page logged in.
 */
public class PDSDKQrcodeLoginFragment extends BaseDialogFragment implements View.OnClickListener {
    private Activity mActivity;
    private String mCode;
    private View mConfirm;
    private View mCancel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container, "pd_sdk_dialog_qrcode_login");
    }

    @Override
    protected void initView(View view) {
        mActivity = getActivity();
        mConfirm = view.findViewById(ResourcesUtil.getId("pd_sdk_qrcode_confirm"));
        mCancel = view.findViewById(ResourcesUtil.getId("pd_sdk_qrcode_cancel"));
    }

    @Override
    protected void initData() {
        // Read once when the view is built; both requests pass this same value for both of their
        // code arguments.
        mCode = getArguments().getString("customParams");
    }

    @Override
    protected void initEvent() {
        mConfirm.setOnClickListener(this);
        mCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mCancel) {
            finish(ResultCode.RESULT_CODE_FAIL);
            return;
        }
        // The login request is nested in the confirm callback, so it runs only after the
        // confirmation is accepted.
        PDQrcodeRequest.PDQrcodeConfirm(mActivity, mCode, mCode, new Answer() {
            @Override
            void onAccepted() {
                PDQrcodeRequest.PDQrcodeLogin(mActivity, mCode, mCode, new Answer() {
                    @Override
                    void onAccepted() {
                        finish(ResultCode.RESULT_CODE_SUCCESS);
                    }
                });
            }
        });
    }

    /**
     * Reports with an empty bundle, so only the result code tells success from failure.
     */
    private void finish(int resultCode) {
        PDReflectResult.callBackQrcode(resultCode, new Bundle());
        mActivity.finish();
    }

    /** An answer of the QR endpoint: status 1 goes on, anything else fails the QR login. */
    private abstract class Answer implements PDHttpBase.OnRequestListener<String> {
        abstract void onAccepted();

        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(int code, String result) {
            try {
                // Example: {"status":1} calls onAccepted, while {"status":0} falls through to
                // failure. A body without status throws, is logged, and also fails.
                if (new JSONObject(result).getInt("status") == 1) {
                    onAccepted();
                    return;
                }
            } catch (Exception e) {
                PDLog.e(e);
            }
            finish(ResultCode.RESULT_CODE_FAIL);
        }

        @Override
        public void onFailed(int code, String msg, Object obj) {
            finish(ResultCode.RESULT_CODE_FAIL);
        }
    }
}

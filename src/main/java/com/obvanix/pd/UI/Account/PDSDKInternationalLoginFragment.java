/*
 * Picks the provider by name through PDSDKBindGuestFragment.thirdApi and starts its fast login as
 * soon as the view is built, with no input from the player. An unknown name reports a failed login
 * and finishes the host activity. initData registers with ThirdManager before initEvent starts the
 * flow, and onActivityResult forwards results there.
 */
package com.obvanix.pd.UI.Account;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obvanix.pd.Callback.PDReflectResult;
import com.obvanix.pd.Callback.ResultCode;
import com.obvanix.pd.UI.Base.BaseDialogFragment;
import com.obvanix.pd.thirdLogin.ThirdApiInterface;
import com.obvanix.pd.thirdLogin.ThirdManager;

/**
 * Logs in at once with the provider that the game named (third_login_type, a login plugin's name),
 * through that provider's fast login.
 */
public class PDSDKInternationalLoginFragment extends BaseDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container, "pd_mailactivity_layout");
    }

    @Override
    protected void initView(View view) {
    }

    @Override
    protected void initData() {
        ThirdManager.getInstance().initThirdOnFragment(this);
    }

    @Override
    protected void initEvent() {
        // An absent third_login_type becomes an empty string, which thirdApi maps to null. The
        // name is not trimmed here, so " google" also gives null.
        ThirdApiInterface api = PDSDKBindGuestFragment.thirdApi(getArguments().getString("third_login_type", ""));
        if (api == null) {
            PDReflectResult.callBackLogin(ResultCode.RESULT_CODE_FAIL, new Bundle());
            getActivity().finish();
            return;
        }
        api.FastLogin(this, getArguments());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ThirdManager.getInstance().onFragmentResult(this, requestCode, resultCode, data);
    }
}

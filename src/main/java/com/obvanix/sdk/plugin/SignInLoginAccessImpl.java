package com.obvanix.sdk.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.obvanix.pd.thirdLogin.thirdEmptyLoginImpl;
import com.obvanix.utils.ThirdLoginCallback;
import com.obvanix.utils.config.PDThirdUserInfo;

import signin.ProviderSignIn;

/**
 * Login plugin of a provider whose SDK is not served here (Facebook, Twitter, Naver, VTC): its
 * sign-in screen is the stand-in ProviderSignIn. doLogin opens it from the login fragment, and
 * onFragmentResult answers with the token, id and name of the account it signed in, or a cancel.
 * The lifecycle hooks are the empty plugin's.
 */
public abstract class SignInLoginAccessImpl extends thirdEmptyLoginImpl {
    private final String mProvider;
    private final int mRequestCode;
    private ThirdLoginCallback mThirdCallback;

    protected SignInLoginAccessImpl(String provider, int requestCode) {
        mProvider = provider;
        mRequestCode = requestCode;
    }

    @Override
    public void doLogin(DialogFragment fragment, Bundle bundle, ThirdLoginCallback thirdLoginCallback) {
        // Kept for onFragmentResult. A second doLogin before a result replaces it, and the result
        // then goes to the newer callback.
        mThirdCallback = thirdLoginCallback;
        fragment.startActivityForResult(ProviderSignIn.intent(fragment.getContext(), mProvider), mRequestCode);
    }

    @Override
    public void onFragmentResult(DialogFragment fragment, int requestCode, int resultCode, Intent data) {
        // Results of other requests on the same fragment are left to their own handlers.
        if (requestCode != mRequestCode) {
            return;
        }
        // Success needs both RESULT_OK and an intent; anything else is a cancel.
        if (resultCode == Activity.RESULT_OK && data != null) {
            PDThirdUserInfo userInfo = new PDThirdUserInfo();
            // Extras missing from the intent are set as null fields.
            userInfo.setToken(data.getStringExtra(ProviderSignIn.EXTRA_TOKEN));
            userInfo.setOpenId(data.getStringExtra(ProviderSignIn.EXTRA_ID));
            userInfo.setOpenName(data.getStringExtra(ProviderSignIn.EXTRA_NAME));
            mThirdCallback.onSuccess(0, userInfo);
        } else {
            // A cancel is code 2 with an empty user info; a success is code 0.
            mThirdCallback.onCancel(2, new PDThirdUserInfo());
        }
    }
}

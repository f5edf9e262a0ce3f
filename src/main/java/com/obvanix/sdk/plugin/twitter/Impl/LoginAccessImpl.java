package com.obvanix.sdk.plugin.twitter.Impl;

import android.app.Activity;
import android.content.Intent;

import com.obvanix.sdk.plugin.SignInLoginAccessImpl;
import com.obvanix.utils.CallBack.OnShareCallback;
import com.obvanix.utils.config.PDShareInfo;

import signin.ProviderSignIn;

/**
 * Twitter login plugin, over the sign-in stand-in (the Twitter SDK is not served here). doshare
 * posts through the same screen as the signed-in account; its answer reaches onActivityResult.
 */
public class LoginAccessImpl extends SignInLoginAccessImpl {
    /**
     * Differs from the login code 140, so a share result is never taken as a login.
     */
    private static final int SHARE_REQUEST_CODE = 141;
    private OnShareCallback mShareCallback;

    public LoginAccessImpl() {
        super("twitter", 140);
    }

    public void doshare(Activity activity, PDShareInfo shareInfo, OnShareCallback shareCallback) {
        // Only the last share's callback is kept.
        mShareCallback = shareCallback;
        // Only the text is sent; the title, image and url are not.
        activity.startActivityForResult(ProviderSignIn.intent(activity, "twitter").putExtra(Intent.EXTRA_TEXT, shareInfo.getText()), SHARE_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != SHARE_REQUEST_CODE) {
            return;
        }
        // Any result but RESULT_OK, failures included, is told as a cancel with code 2.
        if (resultCode == Activity.RESULT_OK) {
            mShareCallback.onSuccess(0, "shared");
        } else {
            mShareCallback.onCancel(2, "share cancelled");
        }
    }
}

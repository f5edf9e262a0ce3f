/*
 * Signs a user in through the VK SDK and reports the outcome to a ThirdLoginCallback. init
 * initializes the SDK. doLogin stores the callback and, when the VK app is present, starts
 * VKSdk.login from the fragment with the friends, wall and photos scopes. onFragmentResult passes
 * the returned result to VKSdk, whose callback builds the user info. doLogin must run before any
 * result arrives, because both result handlers use the callback it stores.
 */
package com.obvanix.sdk.plugin.viki.Impl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;
import com.vk.sdk.util.VKUtil;
import com.obvanix.utils.CallBack.OnShareCallback;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.LoginPluginInterface;
import com.obvanix.utils.PDUtils.ResourcesUtil;
import com.obvanix.utils.ThirdLoginCallback;
import com.obvanix.utils.config.PDLoginPluginConfig;
import com.obvanix.utils.config.PDShareInfo;
import com.obvanix.utils.config.PDThirdUserInfo;

public class LoginAccessImpl implements LoginPluginInterface {

    /**
     * Package name checked with VKUtil.isAppInstalled; login is attempted only when this app is on
     * the device.
     */
    private static final String VK_APP_PACKAGE_ID = "com.vkontakte.android";
    /**
     * Permissions requested at login.
     */
    private static final String[] sMyScope = new String[]{"friends", "wall", "photos"};
    private Activity mActvity;
    private PDLoginPluginConfig mLoginCofig;
    private ThirdLoginCallback mThirdCallback;

    @Override
    public void doLogin(DialogFragment fragment, Bundle bundle, ThirdLoginCallback thirdLoginCallback) {
        mThirdCallback = thirdLoginCallback;
        mActvity = fragment.getActivity();

        if (VKUtil.isAppInstalled(fragment.getContext(), VK_APP_PACKAGE_ID)) {
            VKSdk.login(fragment, sMyScope);
        } else {
            // Without the VK app the user sees a toast, and failure code 3 is reported 2000 ms
            // later on the main thread, so the failure arrives after the toast is shown.
            Toast.makeText(mActvity, mActvity.getString(ResourcesUtil.getString("pd_sdk_error_not_find_viki")), Toast.LENGTH_SHORT).show();
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mThirdCallback.onFailed(3, new PDThirdUserInfo());
                }
            }, 2000);

        }

    }


    @Override
    public void init(android.content.Context context, boolean isDebug, Bundle bundle) {
        // Must run before doLogin, which relies on the SDK being initialized.
        VKSdk.initialize(context.getApplicationContext());
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onFragmentResult(DialogFragment fragment, int requestCode, int resultCode, Intent data) {
        // Every fragment result is passed to VKSdk here, with no request-code check of its own;
        // the callback sends code 0 on success and code 1 on error.
        VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
            @Override
            public void onResult(VKAccessToken res) {
                String userName = res.userId;
                String token = res.accessToken;
                String secret = res.secret;
                PDThirdUserInfo tThirdUserInfo = new PDThirdUserInfo();
                tThirdUserInfo.setOpenName(userName);
                tThirdUserInfo.setToken(token);
                tThirdUserInfo.setOpenId(secret);
                mThirdCallback.onSuccess(0, tThirdUserInfo);
            }

            @Override
            public void onError(VKError error) {
                PDLog.e("VK login error");
                PDLog.e(error);
                mThirdCallback.onFailed(1, new PDThirdUserInfo());
            }
        });

    }

    @Override
    public void initThirdOnFragment(DialogFragment fragment) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void doLogout(Activity activity) {

    }

    public void doshare(Activity activity, PDShareInfo info, OnShareCallback callback) {

    }
}

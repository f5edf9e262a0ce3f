/*
 * Signs a user in with LINE and hands the outcome to a ThirdLoginCallback. init reads the channel
 * id from the config bundle and builds a LineApiClient that every instance shares. doLogin stores
 * the callback and opens LINE's login screen from a fragment. onFragmentResult then decodes the
 * returned intent and reports success, cancel or failure. Calls must come in the order init,
 * doLogin, then the forwarded result, because each later step uses what the earlier one stored.
 */
package com.obvanix.sdk.plugin.line.Impl;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.LoginPluginInterface;
import com.obvanix.utils.ThirdLoginCallback;
import com.obvanix.utils.config.PDLoginPluginConfig;
import com.obvanix.utils.config.PDThirdUserInfo;

import java.net.URLEncoder;

public class LoginAccessImpl implements LoginPluginInterface {
    /**
     * Static, so one client serves every instance; it stays null until init runs, and doLogout
     * skips the logout while it is null.
     */
    private static LineApiClient lineApiClient;

    private Activity mActvity;
    private String mLineChannelid;
    private PDLoginPluginConfig mLoginCofig;
    private ThirdLoginCallback mThirdCallback;

    /**
     * Tag for the login activity started in doLogin; onFragmentResult ignores any result whose
     * request code differs.
     */
    private int REQUEST_CODE = 1076;

    @Override
    public void initThirdOnFragment(DialogFragment fragment) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onFragmentResult(DialogFragment fragment, int requestCode, int resultCode, Intent data) {
        if (REQUEST_CODE == requestCode) {
            final LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
            switch (result.getResponseCode()) {
                case SUCCESS:
                    // Login successful
                    try {
                        // The token is percent-encoded as UTF-8 before it is stored, so characters
                        // such as "+" or "/" become "%2B" and "%2F"; whoever reads it must decode
                        // it to get LINE's raw token.
                        final String accessToken = URLEncoder.encode(result.getLineCredential().getAccessToken().getAccessToken(), "UTF-8");
                        final PDThirdUserInfo tThirdUserInfo = new PDThirdUserInfo();
                        // An empty display name falls back to the user id, so the open name is the
                        // user id when LINE returns no display name.
                        tThirdUserInfo.setOpenName(result.getLineProfile().getDisplayName().isEmpty() ? result.getLineProfile().getUserId() : result.getLineProfile().getDisplayName());
                        tThirdUserInfo.setToken(accessToken);
                        tThirdUserInfo.setOpenId(result.getLineProfile().getUserId());
                        // Result codes sent to the callback here: 0 for success, 1 for failure, 2
                        // for a user cancel.
                        mThirdCallback.onSuccess(0, tThirdUserInfo);

                    } catch (Exception e) {
                        // A missing credential or profile, or an encoding error, ends here and is
                        // reported as failure code 1.
                        e.printStackTrace();
                        mThirdCallback.onFailed(1, new PDThirdUserInfo());
                    }
                    break;

                case CANCEL:
                    // Login canceled by user
                    PDLog.e("LINE Login Canceled by user!!");
                    mThirdCallback.onCancel(2, new PDThirdUserInfo());
                    break;

                default:
                    // Login canceled due to other error
                    PDLog.e("Login FAILED!");
                    PDLog.e(result.getErrorData().toString());
                    // Any other response code logs LINE's error data, clears the LINE session in
                    // the background, then reports failure code 1.
                    doLogout(mActvity);
                    mThirdCallback.onFailed(1, new PDThirdUserInfo());

            }
        }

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
    public void doLogin(DialogFragment fragment, Bundle bundle, ThirdLoginCallback thirdLoginCallback) {
        mThirdCallback = thirdLoginCallback;
        try {
            final Intent loginIntent = LineLoginApi.getLoginIntent(fragment.getContext(), mLineChannelid);
            // Started from the fragment, so the result goes back to that fragment and is handled
            // in onFragmentResult, not in the empty onActivityResult.
            fragment.startActivityForResult(loginIntent, REQUEST_CODE);
        } catch (Exception e) {
            PDLog.e(e.toString());
            mThirdCallback.onFailed(1, new PDThirdUserInfo());
        }
    }

    @Override
    public void doLogout(Activity activity) {
        if (lineApiClient != null) {
            // The logout call goes out to LINE, so it runs on AsyncTask's background executor
            // instead of the calling thread; no result is reported.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    lineApiClient.logout();
                }
            });
        }
    }

    @Override
    public void init(android.content.Context context, boolean isDebug, Bundle bundle) {
        // The bundle must carry a PDLoginPluginConfig under this key; without one, the next line
        // throws a NullPointerException.
        mLoginCofig = (PDLoginPluginConfig) bundle.getSerializable("pdloginpluginconfig");
        mLineChannelid = mLoginCofig.getPDLoginPluginAppKey();

        LineApiClientBuilder apiClientBuilder = new LineApiClientBuilder(
                context.getApplicationContext(), mLineChannelid);

        // Create LINE Client to use LINE API
        lineApiClient = apiClientBuilder.build();
    }

}

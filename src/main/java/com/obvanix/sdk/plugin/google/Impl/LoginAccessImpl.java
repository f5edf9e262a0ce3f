/*
 * Adapts the shared GLoginHelper to the SDK's login-plugin contract for Google sign-in. init reads
 * the client id from the plugin config, and initThirdOnFragment builds the sign-in client on the
 * hosting fragment's activity. doLogin then launches the sign-in screen from that fragment with
 * request code 7. onFragmentResult picks up that same code and turns the result into a
 * PDThirdUserInfo for the stored ThirdLoginCallback. The activity lifecycle hooks are empty, and
 * the sign-in client and availability state live in GLoginHelper.
 */
package com.obvanix.sdk.plugin.google.Impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.obvanix.utils.LogUtils.PDLog;
import com.obvanix.utils.LoginPluginInterface;
import com.obvanix.utils.ThirdLoginCallback;
import com.obvanix.utils.config.PDLoginPluginConfig;
import com.obvanix.utils.config.PDThirdUserInfo;

public class LoginAccessImpl implements LoginPluginInterface {
    private String googleId;
    private PDLoginPluginConfig mLoginCofig;
    private Activity mActvity;
    private ThirdLoginCallback mThirdCallback;

    @Override
    public void init(Context context, boolean isDebug, Bundle bundleConfig) {
        // The bundle must carry a PDLoginPluginConfig under this key. Its app key becomes the
        // client id for which the ID token is requested.
        mLoginCofig = (PDLoginPluginConfig)bundleConfig.getSerializable("pdloginpluginconfig");
        googleId = mLoginCofig.getPDLoginPluginAppKey();
    }


    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onFragmentResult(DialogFragment dialogFragment, int requestCode, int resultCode, Intent data) {
        // 7 matches the request code that doLogin passes to startActivityForResult; results with
        // any other request code are ignored.
        if (requestCode == 7){
            PDLog.d("onFragmentResult google \u56de\u8c03");
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    @Override
    public void initThirdOnFragment(DialogFragment dialogFragment) {
        // This must run before doLogin, because doLogin reads the availability flag that
        // GLoginHelper.doInit sets.
        GLoginHelper.getInstance().doInit(dialogFragment.getActivity(),googleId);
    }

    @Override
    public void doLogin(DialogFragment dialogFragment, Bundle bundle, ThirdLoginCallback loginCallback) {
        // The callback is kept because a successful launch answers later, through
        // onFragmentResult, not from this call.
        mThirdCallback = loginCallback;
        Activity mActivity = dialogFragment.getActivity();
        if (GLoginHelper.getInstance().isbSupportGoogleService()) {

            // Starting the intent from the fragment sends the result to the fragment, which the
            // host then forwards to onFragmentResult.
            dialogFragment.startActivityForResult(GLoginHelper.getInstance().doLogin(), 7);
        } else {
            // When services are unavailable, no sign-in screen opens: the error dialog is shown
            // and the callback fails at once with code 3.
            GLoginHelper.getInstance().showGoogleErrorDialog(mActivity);
            mThirdCallback.onFailed(3,new PDThirdUserInfo());
        }
    }

    @Override
    public void doLogout(Activity activity) {
        GLoginHelper.getInstance().doGoogleLogout();
    }

    private void handleSignInResult(GoogleSignInResult result) {
        Log.d("tg", "handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            Log.e("tg", "display name: " + acct.getDisplayName());

            String personName = acct.getDisplayName();

            String personPhotoUrl = acct.getPhotoUrl() != null ? acct.getPhotoUrl().toString() : null;
            String tokenSS = acct.getIdToken();
            String idSs = acct.getId();
            String emailSS = acct.getEmail();

            // The callback receives the ID token, the account id as openId, and the display name.
            PDThirdUserInfo thirdUserInfo = new PDThirdUserInfo();
            thirdUserInfo.setToken(tokenSS);
            thirdUserInfo.setOpenId(idSs);
            thirdUserInfo.setOpenName(personName);
            // Code 0 signals success to the caller.
            mThirdCallback.onSuccess(0,thirdUserInfo);
        } else {
            // On failure the helper signs out the client before the callback receives code 1.
            GLoginHelper.getInstance().doGoogleLogout();
            mThirdCallback.onFailed(1,new PDThirdUserInfo());
        }
    }
}

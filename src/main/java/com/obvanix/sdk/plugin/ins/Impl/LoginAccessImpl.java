/*
 * Plugs the Instagram web login into the SDK's login-plugin contract. init reads the client id and
 * redirect URI from the PDLoginPluginConfig in the bundle. doLogin then opens a web view screen
 * driven by a new InsWebview built from those values, and InsWebview reports straight to the
 * caller's ThirdLoginCallback. init must come before doLogin, or InsWebview receives null values.
 * The lifecycle hooks, fragment result, logout and share do nothing here.
 */
package com.obvanix.sdk.plugin.ins.Impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.obvanix.utils.CallBack.OnShareCallback;
import com.obvanix.utils.LoginPluginInterface;
import com.obvanix.utils.ThirdLoginCallback;
import com.obvanix.utils.UI.PDUCUnifiedWebview.PDUCPaymentActivity;
import com.obvanix.utils.config.PDLoginPluginConfig;
import com.obvanix.utils.config.PDShareInfo;

public class LoginAccessImpl implements LoginPluginInterface {

    private Activity mActvity;
    private PDLoginPluginConfig mLoginCofig;
    private ThirdLoginCallback mThirdCallback;
    private String client_id;
    private String rec_uri;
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

    }

    @Override
    public void initThirdOnFragment(DialogFragment dialogFragment) {

    }

    @Override
    public void doLogin(DialogFragment dialogFragment, Bundle bundle, ThirdLoginCallback loginCallback) {
        mThirdCallback = loginCallback;
        // A new InsWebview is built for each login, so the token and name from an earlier attempt
        // are not carried over.
        PDUCPaymentActivity.CreateWebView(dialogFragment.getContext(),new InsWebview(dialogFragment.getActivity(),client_id,rec_uri,mThirdCallback));
    }

    @Override
    public void doLogout(Activity activity) {

    }

    @Override
    public void init(Context context, boolean isDebug, Bundle bundleConfig) {
        // Uses the same bundle key as the Google plugin; the bundle must carry a
        // PDLoginPluginConfig under it.
        mLoginCofig = (PDLoginPluginConfig)bundleConfig.getSerializable("pdloginpluginconfig");
        client_id = mLoginCofig.getPDLoginPluginAppId();
        // Reserve1 holds the redirect URI, and InsWebview matches each navigation against it as a
        // prefix.
        rec_uri = mLoginCofig.getPDLoginPluginReserve1();
    }

    public void doshare(Activity activity, PDShareInfo shareInfo, OnShareCallback onShareCallback){

    }
}

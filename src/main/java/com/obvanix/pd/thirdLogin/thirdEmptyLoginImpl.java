/*
 * Fills the login-plugin slot for a provider with nothing behind it. doLogin reports failure
 * straight away through the given callback, while init, logout, the activity lifecycle calls,
 * result delivery and fragment setup return without effect. No state is kept, so the calls may
 * come in any order.
 */
package com.obvanix.pd.thirdLogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.obvanix.utils.LoginPluginInterface;
import com.obvanix.utils.ThirdLoginCallback;
import com.obvanix.utils.config.PDThirdUserInfo;

/**
 * Stands in for a provider whose plugin is not configured or not packed: a login fails at once,
 * so the waiting screen ends; everything else does nothing.
 */
public class thirdEmptyLoginImpl implements LoginPluginInterface {
    @Override
    public void init(Context context, boolean isDebug, Bundle bundle) {
    }

    @Override
    public void doLogin(DialogFragment fragment, Bundle bundle, ThirdLoginCallback loginCallback) {
        // Fails synchronously, before doLogin returns, with code 1 and a fresh empty user info, so
        // the caller's failure handling runs inside its own doLogin call.
        loginCallback.onFailed(1, new PDThirdUserInfo());
    }

    @Override
    public void doLogout(Activity activity) {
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
    public void onRestart(Activity activity) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onFragmentResult(DialogFragment fragment, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void initThirdOnFragment(DialogFragment fragment) {
    }
}

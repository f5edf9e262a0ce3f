/*
 * Contract for each third-party login plugin. init comes first, with the debug flag and a
 * configuration bundle. doLogin answers through ThirdLoginCallback, and the host forwards its
 * activity lifecycle and result calls.
 */
package com.obvanix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * A third-party login plugin, loaded by ThirdManager from its configured name.
 */
public interface LoginPluginInterface {
    void init(Context context, boolean isDebug, Bundle bundle);

    void doLogin(DialogFragment fragment, Bundle bundle, ThirdLoginCallback loginCallback);

    void doLogout(Activity activity);

    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * Receives results that come back to a DialogFragment rather than to the activity.
     */
    void onFragmentResult(DialogFragment fragment, int requestCode, int resultCode, Intent data);

    void initThirdOnFragment(DialogFragment fragment);
}

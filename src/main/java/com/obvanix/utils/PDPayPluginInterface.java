package com.obvanix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obvanix.utils.config.PDPayUserInfo;

/**
 * A pay plugin, loaded by PDManager from its configured name: payment, recovery at game start and
 * the host activity's lifecycle.
 */
public interface PDPayPluginInterface {
    void init(Context context, boolean isDebug, Bundle bundle);

    void doPay(Context context, Bundle bundle);

    /**
     * Called at game start with the player's info, so the plugin can recover payments.
     */
    void doStartGame(Activity activity, PDPayUserInfo pdPayUserInfo);

    /**
     * The lifecycle calls mirror the host activity's.
     */
    void onStart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onRestart(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}

/*
 * Declares the activity lifecycle hooks passed on to the platform. The start-to-destroy calls and
 * onActivityResult also get the activity. The intent, configuration, permission and save-state
 * calls carry only Android's own arguments.
 */
package com.obvanix.sdk.channel.platform.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The game activity's lifecycle, which the game hands on to the platform.
 */
public interface LifeCycleAble {
    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * ThirdPluginlAccessible has no such method, so PDThirdPluginManager passes permission results
     * to no plugin.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onNewIntent(Intent intent);

    void onConfigurationChanged(Configuration newConfig);

    void onSaveInstanceState(Bundle outState);
}

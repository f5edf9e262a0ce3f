/*
 * Forwards this activity's creation and any later intents to a shared PDWXEntryManager. The
 * manager is taken from the singleton when the class loads and can be replaced through setManager.
 * If the manager is null when a callback runs, the activity logs an error and finishes itself
 * instead of forwarding.
 */
package com.obvanix.mhmnz.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obvanix.sdk.plugin.wechat.Impl.PDWXEntryManager;

public class WXEntryActivity extends Activity{

    private static PDWXEntryManager manager = PDWXEntryManager.getInstance();
    private static String tag = "WXEntryActivity";

    /**
     * The field is static, so this replaces the manager for every instance; passing null makes
     * later callbacks close the activity.
     */
    public static void setManager(PDWXEntryManager manager) {
        WXEntryActivity.manager = manager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(manager == null) {
            Log.e(tag, " onCreate manager is null ,return");
            finish();
            return;
        }
        manager.onCreate(this,savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(manager == null) {
            Log.e(tag, " onNewIntent manager is null ,return");
            finish();
            return;
        }
        manager.onNewIntent(this,intent);
    }
}

/*
 * Activity that forwards its creation and each new intent to a PDWXEntryManager held in a static
 * field. setManager must be called before the activity starts. Without a manager, the activity
 * logs an error and finishes at once, both in onCreate and in onNewIntent.
 */
package com.obvanix.un.sg.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obvanix.sdk.plugin.wechat.Impl.PDWXEntryManager;

public class WXEntryActivity extends Activity  {

    /**
     * Static, so one manager serves every instance of this activity until setManager replaces it.
     */
    private static PDWXEntryManager  manager;

    public static void setManager(PDWXEntryManager  manager) {
        WXEntryActivity.manager = manager;
    }

    private static String tag = "WXEntryActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(manager== null){
            Log.e(tag, " onCreate manager is null ,return");
            finish();
            return;
        }
        manager.onCreate(this,savedInstanceState);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(manager== null){
            Log.e(tag, " onNewIntent manager is null ,return");
            finish();
            return;
        }
        manager.onNewIntent(this,intent);
    }

}

/*
 * Forwards this activity's creation and any later intents to a PDWXEntryManager held in a static
 * field. The field starts null, so setManager must be called before the activity is launched.
 * Otherwise onCreate or onNewIntent logs an error and finishes the activity without forwarding.
 */
package com.obvanix.ov.sg.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.obvanix.sdk.plugin.wechat.Impl.PDWXEntryManager;

public class WXEntryActivity extends Activity {
    private static PDWXEntryManager manager;
    private static String tag = "WXEntryActivity";

    public static void setManager(PDWXEntryManager manager) {
        WXEntryActivity.manager = manager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (manager == null) {
            Log.e(tag, " onCreate manager is null ,return");
            finish();
            return;
        }
        manager.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (manager == null) {
            Log.e(tag, " onNewIntent manager is null ,return");
            finish();
            return;
        }
        manager.onNewIntent(this, intent);
    }
}

package com.obvanix.sdk.third.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obvanix.sdk.third.push.service.PDPushService;
import com.obvanix.sdk.third.push.utils.PushLog;

/**
 * Wakes the local push: the wake alarm (com.obvanix.wake.gray) and the notice action
 * (com.obvanix.notice.action) start the checker service.
 */
public class PDPushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PushLog.d("PDPushReceiver " + intent.getAction());
        // Any other action is only logged.
        if ("com.obvanix.wake.gray".equals(intent.getAction()) || "com.obvanix.notice.action".equals(intent.getAction())) {
            // The service does the checking; this receiver only starts it.
            context.startService(new Intent(context, PDPushService.class));
        }
    }
}

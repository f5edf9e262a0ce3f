package com.obvanix.sdk.channel.platform.core.impl.platformPlugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.obvanix.sdk.channel.platform.bean.ChannelGameInfo;
import com.obvanix.sdk.third.push.impl.PDPushWithFCM;

/**
 * The platform's local push: init starts the recurring job and the checker service; the game adds
 * notifications (Bundle: title, content, date yyyy-MM-dd, hour, min) and clears them; the token is
 * Firebase's. The other calls have nothing to do for local notifications.
 */
public class PDPushServicePlugin {

    public static void onPushInit(Activity activity, int debugMode) {
        PDPushWithFCM.init(activity);
        PDPushWithFCM.initPushServer(activity);
    }

    public static void onPushaddLocalNotification(Activity activity, Bundle data) {
        // A missing key passes null on. hour and min must be put as strings, since getString
        // returns null for a value of another type.
        PDPushWithFCM.doAddLocalPush(activity, data.getString("title"), data.getString("content"),
                data.getString("date"), data.getString("hour"), data.getString("min"));
    }

    public static void onPushclearLocalNotifications(Activity activity) {
        PDPushWithFCM.cancelAllAlarmTimer(activity);
    }

    /** The push token: this app install's Firebase Cloud Messaging registration token. */
    public static String onPushgetPushToken(Activity activity) {
        // Initialized here so the token can be read even before onPushInit. getToken returns null
        // while no token has been made yet.
        FirebaseApp.initializeApp(activity);
        return FirebaseInstanceId.getInstance().getToken();
    }

    /**
     * Login, game start and the lifecycle calls change no local notification, so each one does
     * nothing.
     */
    public static void onPushlogin(Activity activity, Boolean isAutoLogin) {
    }

    public static void onPushlogout(Activity activity) {
    }

    public static void onPushexit(Activity activity) {
    }

    public static void onPushgameStarted(Activity activity, ChannelGameInfo gameInfo) {
    }

    public static void onPushResume(Activity activity) {
    }

    public static void onPushPause(Activity activity) {
    }

    public static void onPushStop(Activity activity) {
    }

    public static void onPushDestroy(Activity activity) {
    }

    public static void onPushonRestart(Activity activity) {
    }

    public static void onPushActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}

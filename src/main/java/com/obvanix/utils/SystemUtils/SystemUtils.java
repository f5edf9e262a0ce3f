package com.obvanix.utils.SystemUtils;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.obvanix.sdk.mbi.callback.GoogleIdCallBack;
import com.obvanix.utils.LogUtils.PDLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

public class SystemUtils {

    /**
     * Hands the device's advertising id to the callback on the main thread, or "" when Google Play
     * services cannot give it; the lookup runs off the main thread, as it must.
     */
    public static void getGoolgeAdvertisingIDWithCallBack(final Context context, final GoogleIdCallBack callBack) {
        // A new thread for each call, because the lookup blocks and must not run on the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String id;
                try {
                    id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                } catch (Exception e) {
                    PDLog.e("no advertising id: " + e);
                    id = "";
                }
                // The callback never gets null: a null id becomes "" as well.
                final String googleId = id == null ? "" : id;
                // Back on the main thread, so the callback may touch the UI.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.postGoogleID(googleId);
                    }
                });
            }
        }).start();
    }

    /**
     * Keeps a guest's account on the device's shared storage, pd_guest/<id>.txt, so that it can
     * be found again after the game is removed.
     */
    public static void writeGuestInfoToSd(String id, String recode, String token, String millsec, String userid) {
        File dir = new File(Environment.getExternalStorageDirectory(), "pd_guest");
        // The result is ignored: an existing directory is fine, and a failure shows up as the
        // IOException below.
        dir.mkdirs();
        // One file per guest id; writing again overwrites it.
        try (FileWriter out = new FileWriter(new File(dir, id + ".txt"))) {
            // One key=value pair per line.
            out.write("id=" + id + "\nrecode=" + recode + "\ntoken=" + token + "\nmillsec=" + millsec + "\nuserid=" + userid + "\n");
        } catch (IOException e) {
            PDLog.e(e);
        }
    }

    /**
     * The device's ANDROID_ID; where the system gives none, an id made once and kept.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null or empty id falls through to the kept one.
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences sp = context.getSharedPreferences("pd_device", Context.MODE_PRIVATE);
        id = sp.getString("device_id", "");
        // Made once and then reused until the app's data is cleared.
        if (id.isEmpty()) {
            id = UUID.randomUUID().toString();
            sp.edit().putString("device_id", id).apply();
        }
        return id;
    }

    /** Whether the player lets the app post notifications. */
    public static Boolean checkSystemPushFlag(Activity activity) {
        // Below API 24 there is no such check, so posting counts as allowed.
        return Build.VERSION.SDK_INT < 24 || ((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).areNotificationsEnabled();
    }

    /** Opens the system's settings page of this app. */
    public static void openAppSetting(Activity activity) {
        // The same page the permission dialog opens, but with no result expected back.
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null)));
    }
}
